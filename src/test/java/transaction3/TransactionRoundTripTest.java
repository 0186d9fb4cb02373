package transaction3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import app.cache3.CacheEntry;
import app.element3.ElementKeySet;
import app.registry.SerializerRegistry;
import app.transaction2.GroupTargetTransaction;
import app.transaction2.LeaveGroupTransaction;
import app.transaction3.StoredTransaction;
import app.transaction3.TransactionElements;
import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.compiler.serialization.TypeRegistry;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.exception.ElementNeverExistedException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.transactions.targetfinder.MissingElementTargetFinder;
import meta.element.MetaElement;

public class TransactionRoundTripTest {

    @BeforeClass
    public static void registerTypes() {
        SerializerRegistry.register();
    }

    /**
     * Every transaction type the registry creates, with its key fields set, reads back from its
     * bytes into an object that writes the same bytes again.
     */
    @Test
    public void everyTransactionFamilyReadsBackWhatItWrote() throws Exception {
        int checked = 0;
        for (short type = 1; type < 2000; type++) {
            SerialObject made;
            try {
                made = TypeRegistry.create(type);
            } catch (RuntimeException notRegistered) {
                continue;
            } catch (AssertionError sendOnly) {
                // the client only sends these (login, account creation); their read constructor asserts
                continue;
            }
            if (!(made instanceof AbstractTransaction)) {
                continue;
            }
            fillKeys(made);
            byte[] written = write(made);
            SerialObject read = TypeRegistry.create(type);
            read.readFrom(ByteBuffer.wrap(written));
            assertArrayEquals(type + " " + made.getClass().getName(), written, write(read));
            checked++;
        }
        assertTrue("transaction types found: " + checked, checked > 20);
    }

    /**
     * A pending transaction read back without its owner key (the key block is optional) cannot be
     * replayed: its key wait ends with the failure instead of holding up every later commit.
     */
    @Test
    public void keyWaitOfTransactionWithoutOwnerCompletesWithFailure() {
        final ElementKey read = new ElementKey(1, 7, (byte) 18);
        AbstractTransaction noOwner = new AbstractTransaction() {
            public short getType() { return 1; }
            protected void perform(TransactionElements elements) {}
            protected StoredTransaction getDataSet() {
                return new StoredTransaction((short) 1, read, new ArrayList(), new MetaElement[0],
                        new CacheEntry[] { new CacheEntry(read, 1, 0, 0) }, new ElementKey[0]);
            }
        };
        KeyWaitTransaction waiter = new KeyWaitTransaction(new TransactionMonitor(null, null, null, null, false), noOwner);
        assertTrue(waiter.isComplete());
        try {
            waiter.complete();
            fail("replayed without an owner");
        } catch (TransactionExecutionException expected) {
        }
    }

    /**
     * A stored leave read back for its commit still names the user it takes out of the group among
     * the targets told of the change.
     */
    @Test
    public void leaveGroupReadBackKeepsItsUserAsTarget() throws Exception {
        ElementKey user = new ElementKey(2, 7, (byte) 11);
        LeaveGroupTransaction leave = new LeaveGroupTransaction();
        ElementChangeTest.set(AbstractTransaction.class, leave, "rootKey", new ElementKey(1, 7, (byte) 11));
        ElementChangeTest.set(LeaveGroupTransaction.class, leave, "user", user);
        LeaveGroupTransaction read = new LeaveGroupTransaction();
        read.readFrom(ByteBuffer.wrap(write(leave)));
        assertTrue(read.collectTargets(new MetaElement[0]).contains(new KeyKey(user)));
    }

    /** The group's finder records a child that never existed and drops it from the group's access list. */
    @Test
    public void groupTargetFinderDropsMissingChildrenOfTheGroup() throws Exception {
        GroupTargetTransaction link = new GroupTargetTransaction();
        fillKeys(link);
        ArrayList finders = new ArrayList();
        ((AbstractTransaction) link).addTargetFinders(finders);
        MissingElementTargetFinder finder = (MissingElementTargetFinder) finders.get(finders.size() - 1);
        ElementKey gone = new ElementKey(99, 7, (byte) 18);
        finder.propagateError(new ElementNeverExistedException(new KeyKey(new ElementKey(1, 7, (byte) 11), gone)));
        ElementKeySet access = new ElementKeySet();
        access.addKey(gone);
        finder.reportMissing(access);
        assertFalse(access.contains(gone));
    }

    private static void fillKeys(Object target) throws IllegalAccessException {
        int id = 1;
        for (Class c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (f.getType() == ElementKey.class && !Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
                    f.setAccessible(true);
                    f.set(target, new ElementKey(id++, 7, (byte) 18));
                }
            }
        }
    }

    private static byte[] write(SerialObject o) {
        ByteBuffer out = ByteBuffer.allocate(1 << 16);
        o.toBytes(out);
        return Arrays.copyOf(out.array(), out.position());
    }
}
