/*
 * Holds a byte array that is read from a buffer after a length prefix, written back with a length
 * prefix, or exposed as a wrapped ByteBuffer.
 */
package app.rpc.command;

import com.lanladex.common.tools.BufferCodec;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * A length-prefixed byte array.
 */
public class ByteBlock {

	/**
	 * Start index into data used by toBytes; no code here changes it from zero.
	 */
	private int offset = 0;

	private int length;
		
	private byte[] data;
	
	

	public ByteBlock(ByteBuffer buffer) {
		
		// Reads the length prefix, rejects negative values, and rejects lengths larger than the
		// bytes left before allocating, e.g. length 10 with 4 remaining throws
		// BufferUnderflowException.
		length = BufferCodec.readCompactInt(buffer);
		if (length < 0) {
			throw new IllegalArgumentException("Negative block length: " + length);
		}
		if (length > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		data = new byte[length];
		buffer.get(data);
	}
	
	public void toBytes(ByteBuffer buffer) {
		
		// The prefix is written with putVarInt, and then length bytes are copied starting at
		// offset.
		BufferCodec.putVarInt(length, buffer);
		buffer.put(data, offset, length);
	}
	
	
	public static ByteBlock fromBuffer(ByteBuffer buffer) {
		
		return new ByteBlock(buffer);
	}

	/**
	 * ByteBuffer.wrap shares the array, so writes through either one show in the other; the
	 * asserts require the block to span the whole array.
	 */
	public ByteBuffer toByteBuffer() {
		
		assert(offset == 0);
		assert(length == data.length);
		return ByteBuffer.wrap(data);
	}
}
