/*
 * An amount paired with a storage unit, serialized as a long amount and then the unit's enum
 * ordinal as an int. read looks the unit up again by that ordinal. getStorage multiplies the
 * amount by the unit's to-bytes multiplier.
 */
package com.lanladex.common.domain;

import java.nio.ByteBuffer;

public class StorageSize {

	private final long amount;
	private final EStorageUnit unit;
	
	public StorageSize(long a, EStorageUnit u) {
		amount = a; unit = u;
	}
	
	public static StorageSize read(ByteBuffer buff) {
		long amount = buff.getLong();
		int ord = buff.getInt();
		return new StorageSize(amount, EStorageUnit.values()[ord]);
	}

	public void toBytes(ByteBuffer buff) {
		buff.putLong(amount);
		buff.putInt(unit.ordinal());
	}
	
	public String toString() {
		return Long.toString(amount) + unit;
	}
	
	public long getStorage() {
		return amount * unit.getToBytesMultiplier();
	}
	
}
