/*
 * Because the body's length comes from the buffer's position after writing, the value can write
 * any number of bytes without reporting its size first.
 */
package app.codec;

import payload.PayloadHandler;

import protocol.codec.ByteWritable;

import java.nio.ByteBuffer;

// Reserves 4 bytes, serializes the value, then writes the body length into the reserved bytes.
public class LengthPrefixedSerializer implements PayloadHandler {

    public void handle(ByteWritable value, ByteBuffer buffer) {
        int length = buffer.position();
        int base = length;
        length += 4;
        buffer.position(length);
        writeBody(buffer, value);
        // Example: starting at position 10 with a 6-byte body, the position ends at 20, so the
        // length is 20 - 10 - 4 = 6.
        length = buffer.position();
        length -= base;
        length -= 4;
        // The absolute putInt writes into the reserved bytes without moving the position, so later
        // writes continue after the body.
        putLength(base, buffer, length);
    }

    private void writeBody(ByteBuffer buffer, ByteWritable value) {
        value.toBytes(buffer);
    }

    private void putLength(int base, ByteBuffer buffer, int length) {
        buffer.putInt(base, length);
    }
}
