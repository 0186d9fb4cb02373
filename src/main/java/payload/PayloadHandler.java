/*
 * Callback receiving a ByteWritable header with its payload ByteBuffer.
 */
package payload;

import protocol.codec.ByteWritable;

import java.nio.ByteBuffer;

public interface PayloadHandler {
	void handle(ByteWritable header, ByteBuffer payload);
}
