package app.transactions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;

import app.element.Element;
import app.element.FileElement;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.KeyedRef;
import com.lanladex.domain.meta.transactions.helper.DefaultTransactionHandler;
import com.lanladex.domain.meta.transactions.targetfinder.EDecision;

public class ConflictResolverTest {

    private static final ElementKey TAKEN = new ElementKey(5, 7, (byte) 18);

    /** Resolves one source named name against a container holding "a.txt"; the policy answers with answer. */
    private static ConflictResolver resolve(String name, final EDecision answer) throws Exception {
        DefaultTransactionHandler handler = new DefaultTransactionHandler() {
            public EDecision decideElement(KeyedRef target, FileName targetName) {
                return answer;
            }
        };
        ConflictResolver resolver = new ConflictResolver(handler, new ElementKey(9, 7, (byte) 10),
                new FileName[] { new FileName(name) }, new Element[] { new FileElement() });
        ArrayList children = new ArrayList();
        children.add(new KeyedRef(new FileName("a.txt"), TAKEN));
        resolver.decide(children);
        return resolver;
    }

    @Test
    public void aFreeNameNeedsNoDecision() throws Exception {
        ConflictResolver r = resolve("b.txt", EDecision.FAIL);
        assertNull(r.getDecision(null));
        assertEquals(0, r.getExtraKeys().length);
    }

    @Test
    public void aClashTakesThePolicysDecisionAndOnlyReplaceLoadsTheTakenElement() throws Exception {
        for (EDecision d : new EDecision[] { EDecision.FAIL, EDecision.SKIP, EDecision.RENAME }) {
            ConflictResolver r = resolve("a.txt", d);
            assertEquals(d, r.getDecision(null));
            assertEquals(0, r.getExtraKeys().length);
        }
        ConflictResolver r = resolve("a.txt", EDecision.REPLACE);
        assertEquals(EDecision.REPLACE, r.getDecision(null));
        assertArrayEquals(new ElementKey[] { TAKEN }, r.getExtraKeys());
    }

    /** An upload onto an existing file: identical files are skipped, others replaced only when confirmed. */
    @Test
    public void uploadClashSkipsIdenticalFilesAndReplacesOnlyWhenConfirmed() {
        DefaultTransactionHandler h = new DefaultTransactionHandler();
        ElementKey file = new ElementKey(1, 7, (byte) 18);
        assertEquals(EDecision.SKIP, h.decideTransfer(null, file, 10, 99, TAKEN, 10, 99, true));
        assertEquals(EDecision.REPLACE, h.decideTransfer(null, file, 11, 99, TAKEN, 10, 99, true));
        assertEquals(EDecision.SKIP, h.decideTransfer(null, file, 11, 99, TAKEN, 10, 99, false));
    }
}
