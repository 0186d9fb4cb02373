package app.access2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.element.ElementRoundTripTest;
import app.sync.GroupInfo;
import com.lanladex.common.compiler.serialization.TypeRegistry;
import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import crypto2.KeyPairHolder;

import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A group's key: handed to a member through the keyring while the group is open, taken back when
 * it is closed, and shared only by an owner who holds it.
 */
public class GroupKeyTest {

	private final ElementRoundTripTest elements = new ElementRoundTripTest();
	private GroupKeyring ring;
	private Group owner;
	private Group member;

	@Before
	public void createGroup() throws Exception {
		elements.start();
		GroupInfo info = new GroupInfo();
		ElementRoundTripTest.set(info, "name", "Friends");
		ElementRoundTripTest.set(info, "parentKey", new ElementKey(30, 7, (byte) 12));
		ElementRoundTripTest.set(info, "ownerKey", new ElementKey(31, 7, (byte) 11));
		GroupElement group = new GroupElement(ElementRoundTripTest.TXN, info, new KeyPairHolder(1024), false, false);
		ring = group.getKeyTree();
		owner = ring.getMember(ring.getOwnerKey());
		member = ring.getMember(ring.getCurrentKey());
	}

	@After
	public void stop() {
		elements.stop();
	}

	/** the member as another machine receives it: still locked */
	private Group received(Group g) {
		Group copy = (Group) TypeRegistry.create(g.getType());
		copy.readFrom(ByteBuffer.wrap(ElementRoundTripTest.write(g)));
		assertFalse(copy.isReadable());
		return copy;
	}

	@Test
	public void openingGrantsTheMemberKeyAndClosingRevokesIt() {
		assertFalse(ring.isOpen());
		assertFalse(ring.unlockMember(received(member)));

		ring.setOpen(owner, true);
		Group copy = received(member);
		assertTrue(ring.unlockMember(copy));
		assertEquals(member.getSymmetricKey(), copy.getSymmetricKey());
		// the open key opens the current writer only
		assertFalse(ring.unlockMember(received(owner)));

		ring.setOpen(owner, false);
		assertFalse(ring.isOpen());
		assertFalse(ring.unlockMember(received(member)));
	}

	@Test
	public void openingLetsTheWriterInviteWithTheOpenKey() {
		ring.setOpen(owner, true);
		assertTrue(member.getWriteScope().can(EWriteAccessType.INVITE_MEMBERS));
		assertEquals(member.getSymmetricKey(), member.getInviteKey());
	}

	@Test
	public void theOwnerSharesEveryKeyAndAMemberWithoutInviteNone() throws Exception {
		Group janitor = null;
		for (Object g : ring.getMembers())
			if (g != owner && g != member)
				janitor = (Group) g;
		Group copy = received(janitor);
		owner.shareWith(copy, false);
		assertEquals(janitor.getSymmetricKey(), copy.getSymmetricKey());

		// a closed group's member may not invite, so it holds no key to give
		try {
			member.shareWith(received(janitor), true);
			fail("a member without invite rights shared a key");
		} catch (ElementUndecryptableException expected) {
		}
	}
}
