package app.clearance;

import static org.junit.Assert.assertTrue;

import app.element.ElementRoundTripTest;
import app.element.FolderElement2;
import com.lanladex.common.compiler.serialization.TypeRegistry;
import com.lanladex.common.domain.NodeName;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;

import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A climb from a folder up towards its user.
 */
public class ClearanceClimberTest {

	private final ElementRoundTripTest elements = new ElementRoundTripTest();

	@Before
	public void start() throws Exception {
		elements.start();
	}

	@After
	public void stop() {
		elements.stop();
	}

	@Test
	public void aFolderThatCannotBeUnlockedFailsTheStep() throws Exception {
		FolderElement2 folder = ElementRoundTripTest.rootFolder().createChild(ElementRoundTripTest.TXN, new NodeName("Docs"), 6L, false);
		// read back and opened with its own key only, so its meta key is still missing
		FolderElement2 read = (FolderElement2) TypeRegistry.create(folder.getType());
		read.readFrom(ByteBuffer.wrap(ElementRoundTripTest.write(folder)));
		read.unlock3(folder.getSymmetricKey());

		boolean[] failed = { false };
		ClearanceStep step = new ClearanceStep(null, null, null, null) {
			@Override
			public void onFailure(ElementException lastError) {
				failed[0] = true;
			}
		};
		ClearanceClimber climber = new ClearanceClimber(step, new action.ElementAction() {
			@Override
			public void apply(meta.element.MetaElement element) throws ElementUndecryptableException {
				throw new ElementUndecryptableException(element);
			}
		});
		climber.preVisit(read);
		climber.postVisit(read);
		assertTrue(failed[0]);
	}
}
