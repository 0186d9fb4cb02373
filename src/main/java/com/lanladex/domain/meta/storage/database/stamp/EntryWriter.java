/*
 * A Trove map visitor that appends each long key and int stamp to a shared ByteBuffer, twelve
 * bytes per entry, for StampMapSerializer.
 */
package com.lanladex.domain.meta.storage.database.stamp;

import gnu.trove.TLongIntProcedure;

import java.nio.ByteBuffer;

class EntryWriter implements TLongIntProcedure {
	final StampMapSerializer serializer;
	private final ByteBuffer bb;

	EntryWriter(StampMapSerializer serializer, ByteBuffer bb) {
		this.serializer = serializer;
		this.bb = bb;
	}

	public boolean execute(long key, int stamp) {
		bb.putLong(key);
		bb.putInt(stamp);
		// Returning true makes forEachEntry go on to the remaining entries.
		return true;
	}
	

}
