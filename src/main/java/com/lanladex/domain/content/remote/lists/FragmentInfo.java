/*
 * Reads and writes a version-1 binary fragment record: a hash, a 64-bit size, then a 16-bit count
 * followed by that many keys. The constructor and toBytes must keep the same field order, because
 * no field is tagged.
 */
package com.lanladex.domain.content.remote.lists;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.domain.KeyKey;

import java.nio.ByteBuffer;

public class FragmentInfo {
	private HashKey fragmentHash;
	private long size;
	private KeyKey[] keys;
	
	public FragmentInfo(ByteBuffer in) {
		byte version = in.get();
		assert version == 1;
		fragmentHash = HashKey.createFromData(in);
		size = in.getLong();
		// Read as a signed short; toBytes asserts the count is below Short.MAX_VALUE, so a count
		// it wrote reads back as non-negative.
		short count = in.getShort();
		keys = new KeyKey[count];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = KeyKey.createFromData(in);
		}
	}
	
	public void toBytes(ByteBuffer out) {
		out.put((byte)1);
		fragmentHash.toBytes(out);
		out.putLong(size);
		assert keys.length < Short.MAX_VALUE;
		out.putShort((short)keys.length);
		for (KeyKey key : keys) {
			key.toBytes(out);
		}
	}
	
	public static FragmentInfo parse(ByteBuffer buffer) {
		return new FragmentInfo(buffer);
	}
}
