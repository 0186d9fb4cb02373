/*
 * Converts a long-to-int Trove map to bytes and back for SafeMap. The format is a four-byte count
 * followed by an eight-byte key and a four-byte value for each entry, written by EntryWriter.
 */
package com.lanladex.domain.meta.storage.database.stamp;

import gnu.trove.TLongIntHashMap;

import java.nio.ByteBuffer;

import solrira.serializer.ISerializer;

public class StampMapSerializer implements ISerializer {

	public TLongIntHashMap fromBytes(byte[] data, int offset) {
		// Reading starts at offset, and the leading count decides how many entries follow; for
		// example, a count of 2 reads 24 more bytes.
		ByteBuffer bb = ByteBuffer.wrap(data, offset, data.length - offset);
		int num = bb.getInt();
		TLongIntHashMap result = new TLongIntHashMap(num);
		for (int i = 0; i < num; i++) {
			long a = bb.getLong();
			int b = bb.getInt();
			result.put(a, b);
		}
		return result;
	}

	public byte[] serialize(TLongIntHashMap map) {
		// 4 bytes for the count, then 8 bytes key and 4 bytes value per entry
		ByteBuffer bb = ByteBuffer.allocate(4 + map.size() * 12);
		bb.putInt(map.size());
		map.forEachEntry(new EntryWriter(StampMapSerializer.this, bb));
		// The buffer is sized exactly, so its backing array is the full encoding.
		return bb.array();
	}

	public byte[] toBytes(Object obj) {
		return serialize((TLongIntHashMap) obj);
	}

}
