package app.element3;

import java.nio.ByteBuffer;

/** Helper class holding the binary representation of a key: a length tag
 * followed by 16 or 32 key bytes.
 */
public class KeyBytes {

    public KeyBytes(ByteBuffer buffer) {

        // Tag 1 reads 16 key bytes. With assertions off, any other tag reads 32.
        int type = buffer.get();
        assert(type == 1 || type == 2);
        keyBytes = new byte[type == 1 ? 16 : 32];
        buffer.get(keyBytes);
    }

    public void toBytes(ByteBuffer buffer) {

        // Writes tag 1 for 16 bytes and 2 otherwise, matching the constructor.
        buffer.put(keyBytes.length == 16 ? (byte)1 : (byte)2);
        buffer.put(keyBytes);
    }

    public static KeyBytes fromBuffer(ByteBuffer buffer) {

        return new KeyBytes(buffer);
    }

    // PRIVATE INSTANCE FIELDS

    private byte[] keyBytes;
}
