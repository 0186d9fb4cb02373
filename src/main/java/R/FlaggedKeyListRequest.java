/*
 * Request message holding an optional boolean array, an optional ElementKey and three ints,
 * encoded after the superclass fields. The buffer constructor reads the flags, then the key, then
 * size, count and limit, exactly as toBytes writes them. Each nullable field carries a presence
 * byte. As an ElementRefListener it wraps a received PublicHeaderBlock in a TopScoreAnswerMessage
 * held in a private field, and getResult always throws.
 */
package R;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import app.publicdata.PublicHeaderBlock;
import search.api.ElementRefListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class FlaggedKeyListRequest extends BaseRequest implements ElementRefListener {
    /**
     * Declaration order is not wire order: size and count are declared before the flags and key,
     * but they are written after them.
     */
    private int size;
    private int count;
    private boolean[] flags;
    private ElementKey elementKey;
    private int limit;

    @Override
    public byte getType() {
        return 32;
    }

    public void onElementRef(PublicHeaderBlock element) {
        // Each call replaces the earlier answer with a new TopScoreAnswerMessage built from the
        // given block.
        this.answer = new TopScoreAnswerMessage(element);
    }

    private TopScoreAnswerMessage answer;

    @Override
    public PartitioningKey getResult() {
        throw new NotPossibleException();
    }

    /**
     * Constructor used for deserialization
     *
     * @param buffer The buffer to read from
     */
    public FlaggedKeyListRequest(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;

        // A 0 byte leaves flags null; any other value is followed by a length and that many
        // booleans.
        if (buffer.get() == 0) {
            // Nothing saved
            this.flags = null;
        } else {
            // Read length of array
            final int flagsArraySize = checkedArraySize(BufferCodec.readCompactInt(buffer), buffer);
            this.flags = new boolean[flagsArraySize];
            for (int i = 0; i < flagsArraySize; ++i) {
                flags[i] = BufferCodec.readBoolean(buffer);
            }
        }

        if (buffer.get() == 0) {
            // Nothing saved
            this.elementKey = null;
        } else {
            this.elementKey = ElementKey.createFromData(buffer);
        }

        // The three ints are read in the fixed order size, count, limit, matching toBytes;
        // swapping any two here silently exchanges their values.
        this.size = BufferCodec.readIntValue(buffer);
        this.count = BufferCodec.readIntValue(buffer);
        this.limit = BufferCodec.readIntValue(buffer);
    }

    /**
     * Throws BufferUnderflowException for a negative count or one exceeding the remaining bytes,
     * so a corrupt length cannot trigger a huge allocation; for example, 1000 with 40 bytes left
     * fails.
     */
    private static int checkedArraySize(int arraySize, ByteBuffer buffer) {
        if (arraySize < 0 || arraySize > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        return arraySize;
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        // The superclass part goes first, mirroring super(buffer) in the constructor.
        super.toBytes(buffer);
        assert buffer != null;

        if (this.flags == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);

            // Save array size in buffer
            BufferCodec.putVarInt(this.flags.length, buffer);

            for (final boolean flagsValue2 : this.flags) {
                BufferCodec.putBoolean(flagsValue2, buffer);
            }
        }

        if (this.elementKey == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.elementKey.toBytes(buffer);
        }

        // Example: flags null, key present, size 2, count 7, limit 10 produce 0, 1, the key's
        // bytes, 2, 7, 10.
        BufferCodec.putInt(this.size, buffer);
        BufferCodec.putInt(this.count, buffer);
        BufferCodec.putInt(this.limit, buffer);
    }

    @Override
    public String toString() {
        String str = super.toString();

        if (this.flags != null) {
            str += "\t\t" + "boolean[" + this.flags.length + "]:\n";
            for (final boolean flagsValue2 : this.flags) {
                str += "\t\t\t" + "var2: " + flagsValue2 + "\n";
            }
        }
        str += "\t\t" + "elementkey1: " + this.elementKey + "\n";
        str += "\t\t" + "int2: " + this.size + "\n";
        str += "\t\t" + "int3: " + this.count + "\n";
        str += "\t\t" + "int4: " + this.limit + "\n";

        return str;
    }
}
