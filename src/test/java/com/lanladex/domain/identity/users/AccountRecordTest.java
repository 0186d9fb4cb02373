package com.lanladex.domain.identity.users;

import static org.junit.Assert.assertEquals;

import app.contacts.EmailContact;
import app.registry.SerializerRegistry;
import app.wire2.MessageFactory;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.UserName;
import com.lanladex.common.persistence.serialization.ObjectSerializer;

import org.junit.Before;
import org.junit.Test;

/**
 * The local account record and the profile sent at account creation read back as written.
 */
public class AccountRecordTest {

	private final ElementKey account = new ElementKey(41, 7, (byte) 11);
	private final ElementKey root = new ElementKey(42, 7, (byte) 1);

	@Before
	public void register() {
		SerializerRegistry.register();
		// Device records hold settings types; the program registers these at settings start-up.
		MessageFactory.register();
	}

	@Test
	public void accountKeysAndQuotaReadBack() throws Exception {
		UserAccount written = new UserAccount("alice", account, root, false);
		written.getQuota().addUsage(1000, false);
		written.getQuota().addUsage(24, true);

		UserAccount read = (UserAccount) ObjectSerializer.INSTANCE.deserialize(ObjectSerializer.INSTANCE.serialize(written));

		assertEquals("alice", read.getName());
		assertEquals(account, read.getAccountKey());
		assertEquals(root, read.getRootKey());
		assertEquals(UserQuota.INITIAL_CAPACITY, read.getQuota().getTotalCapacity());
		assertEquals(1024, read.getQuota().getUsedSpace());
		assertEquals(24, read.getQuota().getListUse());
	}

	@Test
	public void profileReadsBack() throws Exception {
		UserProfile written = new UserProfile(new UserName("alice"), new EmailContact("alice@example.org", true), account, (byte) 1);

		UserProfile read = (UserProfile) ObjectSerializer.INSTANCE.deserialize(ObjectSerializer.INSTANCE.serialize(written));

		assertEquals("alice", read.getName());
		assertEquals("alice@example.org", read.getEmail());
		assertEquals(account, read.getAccountKey());
	}
}
