package app.transaction4;

import static org.junit.Assert.assertArrayEquals;

import app.element.ElementRoundTripTest;
import app.element.FolderElement2;
import app.element.GroupElement;
import app.transaction3.TransactionElements;
import cipher.SymmetricKey;
import com.lanladex.common.domain.ElementEntry;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.LabelValue;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.tools.BufferCodec;
import meta.core.MetaCore;
import meta.element.MetaElement;
import services.ServiceLocator;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Labels set on a folder of the signed-in account.
 */
public class LabelTransactionTest {

	private final ElementRoundTripTest elements = new ElementRoundTripTest();
	private static GroupElement account;

	/** the core as far as a transaction asks it: who is signed in, and the element ids */
	static class SignedIn extends MetaCore {
		SignedIn() {
			super(null, null);
		}

		@Override
		public GroupElement getSessionContext() {
			return account;
		}
	}

	@Before
	public void signIn() throws Exception {
		elements.start();
		ElementKey owner = new ElementKey(31, 7, (byte) 11);
		account = new GroupElement(ElementRoundTripTest.TXN, new ElementKey(3, 7, (byte) 15), "pw", "example.org",
				owner, new ElementKey(4, 7, (byte) 12), 5L, null, new ElementEntry(owner, SymmetricKey.newDefaultKey()));
		Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		MetaCore core = (MetaCore) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(SignedIn.class);
		Field ids = MetaCore.class.getDeclaredField("eventHandler");
		ids.setAccessible(true);
		ids.set(core, ServiceLocator.getIdAllocator());
		ServiceLocator.register(core);
	}

	@After
	public void stop() {
		elements.stop();
	}

	private static LabelValue label(String value) {
		ByteBuffer bytes = ByteBuffer.allocate(256);
		bytes.put((byte) 3).putInt(1);
		BufferCodec.writeUtf16String(value, bytes);
		bytes.flip();
		return new LabelValue(bytes);
	}

	/** The folder carries the labels the transaction was given. */
	@Test
	public void folderGetsTheLabelsGiven() throws Exception {
		final FolderElement2 folder = ElementRoundTripTest.rootFolder().createChild(ElementRoundTripTest.TXN, new NodeName("Docs"), 6L, false);
		LabelValue[] labels = { label("red"), label("work") };
		new ObjectTransaction(folder, labels).perform((TransactionElements) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { TransactionElements.class },
				(p, m, a) -> m.getName().equals("getOwnElements") ? new MetaElement[] { folder } : null));
		assertArrayEquals(labels, folder.getLabels());
	}
}
