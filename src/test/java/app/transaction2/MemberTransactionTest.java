package app.transaction2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.access2.Group2;
import app.element.ElementRoundTripTest;
import app.element.GroupElement;
import app.transaction3.TransactionElements;
import cipher.SymmetricKey;
import com.lanladex.common.domain.ElementEntry;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.storage.VersionedElement;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import keys.KeyEntry;
import meta.core.MetaCore;
import meta.element.MetaElement;
import services.ServiceLocator;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Member transactions on a group, built as a caller builds them and performed on the group as the
 * signed-in account.
 */
public class MemberTransactionTest {

	private final ElementRoundTripTest elements = new ElementRoundTripTest();
	private static GroupElement account;
	private Group2 group;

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
		set(MetaCore.class, core, "eventHandler", ServiceLocator.getIdAllocator());
		ServiceLocator.register(core);
		group = new Group2();
		set(VersionedElement.class, group, "key", new ElementKey(40, 7, (byte) 63));
		set(MetaElement.class, group, "groupKey", new ElementKey(41, 7, (byte) 12));
	}

	@After
	public void stop() {
		elements.stop();
	}

	private static void set(Class c, Object o, String field, Object value) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, value);
	}

	private static TransactionElements own(final MetaElement e) {
		return (TransactionElements) Proxy.newProxyInstance(MemberTransactionTest.class.getClassLoader(),
				new Class[] { TransactionElements.class },
				(p, m, a) -> m.getName().equals("getOwnElements") ? new MetaElement[] { e } : null);
	}

	/** The founder's role is refused once the finder has named the member as founder. */
	@Test
	public void roleOfTheFounderIsNotChanged() throws Exception {
		ElementKey founder = new ElementKey(42, 7, (byte) 11);
		ChangeRoleTransaction change = new ChangeRoleTransaction(group, founder, new ElementKey(43, 7, (byte) 11));
		change.founderKey = founder;
		try {
			change.perform(own(group));
			fail("changed the founder's role");
		} catch (TransactionExecutionException expected) {
			assertEquals("Role of founder cannot be changed.", expected.getMessage());
		}
	}

	/** The user added to an open group is the one pending. */
	@Test
	public void addedMemberIsPending() throws Exception {
		ElementKey user = new ElementKey(44, 7, (byte) 11);
		set(Group2.class, group, "open", true);
		set(Group2.class, group, "pendingKeys", new ArrayList());
		new AddMemberTransaction(group, user).perform(own(group));
		assertTrue(group.isPending(user));
	}

	/** The key entry given is the account's invitation for its group folder key. */
	@Test
	public void keyEntryBecomesTheInvitation() throws Exception {
		ElementKey folder = new ElementKey(45, 7, (byte) 12);
		ByteBuffer bytes = ByteBuffer.allocate(512);
		bytes.put((byte) 1).putInt(1);
		folder.toBytes(bytes);
		folder.toBytes(bytes);
		folder.toBytes(bytes);
		SymmetricKey.newDefaultKey().toBytes(bytes);
		bytes.flip();
		KeyEntry entry = new KeyEntry(bytes);
		new UpdateKeyTransaction(account, folder, entry).perform(own(account));
		assertSame(entry, account.findInvitation(folder));
	}
}
