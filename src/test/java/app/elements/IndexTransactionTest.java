package app.elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.access2.Group;
import app.access2.GroupElement;
import app.element.ElementRoundTripTest;
import app.sync.GroupInfo;
import app.transaction3.TransactionElements;
import cipher.SymmetricKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementEntry;
import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.NodeName;
import crypto2.KeyPairHolder;
import files.NamedElementKey;
import meta.core.MetaCore;
import meta.element.MetaElement;
import services.ServiceLocator;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Transactions on a group: switching its indexing on, and updating its keys, run as the signed-in
 * owner of the group.
 */
public class IndexTransactionTest {

	private final ElementRoundTripTest elements = new ElementRoundTripTest();
	private static GroupElement group;
	private static app.element.GroupElement account;

	/** the core as far as a transaction asks it: who is signed in, and the element ids */
	static class SignedIn extends MetaCore {
		SignedIn() {
			super(null, null);
		}

		@Override
		public app.element.GroupElement getSessionContext() {
			return account;
		}
	}

	@Before
	public void createGroup() throws Exception {
		elements.start();
		GroupInfo info = new GroupInfo();
		ElementRoundTripTest.set(info, "name", "Friends");
		ElementRoundTripTest.set(info, "parentKey", new ElementKey(30, 7, (byte) 12));
		ElementRoundTripTest.set(info, "ownerKey", new ElementKey(31, 7, (byte) 11));
		group = new GroupElement(ElementRoundTripTest.TXN, info, new KeyPairHolder(1024), false, false);
		group.updateParentRef(new NodeName("alice"), null, 5L);
		ElementKey owner = new ElementKey(31, 7, (byte) 11);
		account = new app.element.GroupElement(ElementRoundTripTest.TXN, new ElementKey(3, 7, (byte) 15), "pw", "example.org",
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

	@Test
	public void switchingIndexingOnKeepsTheClearanceAndNamesTheGroup() throws Exception {
		assertFalse(group.isPublicForAll());
		IndexTransaction index = new IndexTransaction(group, true);
		index.perform((TransactionElements) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { TransactionElements.class },
				(p, m, a) -> m.getName().equals("getOwnElements") ? new MetaElement[] { group } : null));
		assertTrue(group.isPublicForAll());
		assertTrue(index.getCacheHook() instanceof NamedElementKey);
	}

	@Test
	public void accessUpdateMakesTheModeratorKeyCurrentAndRenamesIt() throws Exception {
		ElementKey moderator = null;
		for (Object member : group.getKeyTree().getMembers()) {
			if (((Group) member).getName().equals("Moderator")) {
				moderator = ((Group) member).getKey();
			}
		}
		new AccessUpdateTransaction(group, moderator, new ElementKey[] { moderator }, new String[] { "Editors" },
				new EWriteAccessScope[] { EWriteAccessScope.GROUP_WRITER_INVITOR }).perform(
				(TransactionElements) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class[] { TransactionElements.class },
						(p, m, a) -> m.getName().equals("getOwnElements") ? new MetaElement[] { group } : null));
		assertEquals("Editors", group.getCurrentKey(true).getName());
	}
}
