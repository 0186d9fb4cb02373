/*
 * Request message that encodes a code byte, an optional ElementKey and an optional string array
 * after the superclass fields, and decodes them in that order. Each nullable field has a presence
 * byte, and the array also has a length checked against the remaining bytes. As an AclListener it
 * wraps a received EntryBatch in a SearchUsersByMessengerIdsAnswer held in a private field, and
 * getResult always throws.
 */
package R;

import app.wire.EntryBatch;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import search.api.AclListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class StringArrayKeyRequest extends BaseRequest implements AclListener {
    private ElementKey elementKey;
    private String[] texts;
    /**
     * Declared last, but it is the first field on the wire, ahead of the key and the texts.
     */
    private byte code;

    @Override
    public byte getType() {
        return 16;
    }

    public void onAcl(EntryBatch element) {
        // Each call replaces the earlier answer with a new SearchUsersByMessengerIdsAnswer for the
        // given batch.
        this.answer = new SearchUsersByMessengerIdsAnswer(element);
    }

    private SearchUsersByMessengerIdsAnswer answer;

    @Override
    public PartitioningKey getResult() {
        throw new NotPossibleException();
    }

    /**
     * Constructor used for deserialization
     *
     * @param buffer The buffer to read from
     */
    public StringArrayKeyRequest(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;

        // The code has no presence byte, so it must be read before the key's presence byte, just
        // as toBytes writes it first.
        this.code = BufferCodec.readByte(buffer);

        if (buffer.get() == 0) {
            // Nothing saved
            this.elementKey = null;
        } else {
            this.elementKey = ElementKey.createFromData(buffer);
        }

        if (buffer.get() == 0) {
            // Nothing saved
            this.texts = null;
        } else {
            // Read length of array
            final int textsArraySize = checkedArraySize(BufferCodec.readCompactInt(buffer), buffer);
            this.texts = new String[textsArraySize];
            for (int i = 0; i < textsArraySize; ++i) {
                texts[i] = BufferCodec.readUtf16String(buffer);
            }
        }
    }

    /**
     * Throws BufferUnderflowException for a negative count or one larger than the bytes left. For
     * example, a count of 64 with 10 bytes remaining is rejected before the String array is
     * allocated.
     */
    private static int checkedArraySize(int arraySize, ByteBuffer buffer) {
        if (arraySize < 0 || arraySize > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        return arraySize;
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;

        BufferCodec.putByte(this.code, buffer);

        if (this.elementKey == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.elementKey.toBytes(buffer);
        }

        if (this.texts == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);

            // Save array size in buffer
            BufferCodec.putVarInt(this.texts.length, buffer);

            // Example: code 3, no key and texts {"a"} produce 3, 0, 1, length 1, and then the
            // UTF-16 encoding of "a".
            for (final String textsValue2 : this.texts) {
                BufferCodec.writeUtf16String(textsValue2, buffer);
            }
        }
    }

    @Override
    public String toString() {
        String str = super.toString();

        str += "\t\t" + "byte2: " + this.code + "\n";
        str += "\t\t" + "elementkey1: " + this.elementKey + "\n";
        if (this.texts != null) {
            str += "\t\t" + "String[" + this.texts.length + "]:\n";
            for (final String textsValue2 : this.texts) {
                str += "\t\t\t" + "var2: " + textsValue2 + "\n";
            }
        }

        return str;
    }
}
