/*
 * Converts KeyKey map keys to and from bytes for the element database. Writing fills a fixed
 * 18-byte buffer through KeyKey.toBytes, and reading wraps the array from the given offset to its
 * end.
 */
package com.lanladex.domain.meta.storage.database.approved;

import com.lanladex.common.domain.KeyKey;

import java.nio.ByteBuffer;

import solrira.serializer.ISerializer;

public class KeyKeySerializer implements ISerializer
{
	/*
	 * (non-Javadoc)
	 * @see solrira.serializer.ISerializer#fromBytes(byte[], int)
	 */
	public KeyKey fromBytes(byte[] bytes, int offset)
	{
		return KeyKey.createFromData(ByteBuffer.wrap(bytes, offset, bytes.length
			- offset));
	}
	
	public byte[] toKeyBytes(KeyKey key)
	{
		ByteBuffer buffer = ByteBuffer.allocate(18);
		key.toBytes(buffer);
		return buffer.array();
	}

	/*
	 * (non-Javadoc)
	 * @see solrira.serializer.ISerializer#toBytes(java.lang.Object)
	 */
	public byte[] toBytes(Object key)
	{
		KeyKey keyKey = (KeyKey) key;
		return toKeyBytes(keyKey);
	}
}
