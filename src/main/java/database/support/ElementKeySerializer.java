/*
 * Converts ElementKey values to and from their fixed-length byte form for the database.
 */
package database.support;

import com.lanladex.common.domain.ElementKey;

import java.nio.ByteBuffer;

import solrira.serializer.ISerializer;

public class ElementKeySerializer implements ISerializer {

	public ElementKeySerializer() {
	}

	public ElementKey fromBytes(byte[] b, int offset) {
		// The wrapped buffer views b from offset to its end without copying.
		return ElementKey.createFromData(ByteBuffer.wrap(b, offset, b.length - offset));
	}

	public byte[] toBytes(Object val) {
		return encodeKey((ElementKey) val);
	}

	public byte[] encodeKey(ElementKey key) {
		// Returns the entire ElementKey.LEN-byte backing array. A key that writes more than that
		// throws BufferOverflowException.
		ByteBuffer sb = ByteBuffer.allocate(ElementKey.LEN);
		key.toBytes(sb);
		return sb.array();
	}

}
