package com.lanladex.domain.identity.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.registry.SerializerRegistry;

import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.EStorageAmount;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Test;

/**
 * Purchases are server records: they count towards the capacity for a year after they were made.
 */
public class QuotaTest {

	private static final long GIB = 1024L * 1024 * 1024;

	@Before
	public void register() {
		SerializerRegistry.register();
	}

	/** A purchase as the server sends it; the record has no constructor but the reading one. */
	private static Purchase purchase(long madeAt, EStorageAmount amount, int paidCents) throws Exception {
		Purchase p = new Purchase();
		set(p, "purchaseTime", madeAt);
		set(p, "startTime", madeAt);
		set(p, "period", EPeriod.YEAR);
		set(p, "storageAmount", amount);
		set(p, "paidCents", paidCents);
		return p;
	}

	private static void set(Object o, String name, Object value) throws Exception {
		Field f = Purchase.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** The quota as it arrives from the server, base 1 GiB and 3 GiB given, with these purchases. */
	private static Quota quota(Purchase... purchases) {
		ByteBuffer b = ByteBuffer.allocate(4096);
		b.put((byte) 2).putInt(1).putLong(GIB).putLong(3 * GIB).putLong(0).putLong(0).putLong(0);
		new EarnedByNode().toBytes(b);
		b.putShort((short) purchases.length);
		for (Purchase p : purchases)
			p.toBytes(b);
		b.flip();
		return Quota.fromBytes(b);
	}

	@Test
	public void purchasesCountUntilTheyExpire() throws Exception {
		long now = ClockSync.getTimeMillis();
		long day = 24L * 60 * 60 * 1000;
		Quota q = quota(purchase(now - day, EStorageAmount.GB10, 2000), purchase(now - day, EStorageAmount.GB2, 0));

		// paid: purchased capacity; unpaid: given capacity
		assertEquals(10 * GIB, q.getPurchasedCapacity());
		assertEquals(GIB + 3 * GIB + 2 * GIB + 10 * GIB, q.getTotalCapacity());
		assertTrue(q.hasEarnedOrPaid());

		Quota expired = quota(purchase(now - 400 * day, EStorageAmount.GB10, 2000), purchase(now - 400 * day, EStorageAmount.GB2, 0));
		assertEquals(0, expired.getPurchasedCapacity());
		assertEquals(GIB + 3 * GIB, expired.getTotalCapacity());
		// having paid once still counts, though the storage is gone
		assertTrue(expired.hasEarnedOrPaid());
	}

	@Test
	public void usageIsSubtractedAndNeverNegative() {
		Quota q = new Quota(UserQuota.INITIAL_CAPACITY);
		q.addUsage(300, false);
		q.addUsage(-500, false);
		q.addUsage(100, true);
		assertEquals(100, q.getUsedSpace());
		assertEquals(UserQuota.INITIAL_CAPACITY - 100, q.getFreeSpace());
		assertFalse(q.hasEarnedOrPaid());
	}
}
