package app.element3;

import java.nio.ByteBuffer;

/** Helper class holding the binary representation of a key: a length tag
 * followed by 16 or 32 key bytes, copied as one block.
 */
public class SizedKeyBuffer {

    public SizedKeyBuffer(ByteBuffer buffer) {

        // Reads the tag without moving position, so the tag byte is copied along with the key.
        int type = buffer.get(buffer.position());
        int sz = (type == 1) ? 16 : 32;
        data = ByteBuffer.allocate(sz + 1);

        int old_limit = buffer.limit();
        // The limit is cut to the tag plus the key, so put copies exactly 17 or 33 bytes. The old
        // limit is restored afterwards, with position past the copied bytes.
        buffer.limit(buffer.position() + data.capacity());
        data.put(buffer);
        data.flip();
        buffer.limit(old_limit);
    }

    public void toBytes(ByteBuffer buffer) {

        // slice leaves data's position alone, so toBytes can run more than once.
        buffer.put(data.slice());
    }

    public static SizedKeyBuffer fromBuffer(ByteBuffer buffer) {

        return new SizedKeyBuffer(buffer);
    }

    // PRIVATE INSTANCE FIELDS

    private ByteBuffer data;
}
