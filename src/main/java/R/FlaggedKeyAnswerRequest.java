/*
 * Request message that encodes an optional boolean array, an optional ElementKey and an int after
 * the superclass fields, and decodes them in the same order. Each nullable field is preceded by a
 * presence byte, so the buffer constructor and toBytes must be changed together. As a
 * TimeRangeListener it wraps a received Snapshot in a TagsAnswerMessage held in a private field,
 * and getResult always throws.
 */
package R;

import app.records.Snapshot;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import search.api.TimeRangeListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class FlaggedKeyAnswerRequest extends BaseRequest implements TimeRangeListener {
    /**
     * Null and empty differ on the wire: null writes a single 0 byte, while an empty array writes
     * 1 followed by a length of 0.
     */
    private boolean[] flags;
    private ElementKey elementKey;
    private int size;

    @Override
    public byte getType() {
        return (byte) 26;
    }

    public void onTimeRange(Snapshot element) {
        this.answer = new TagsAnswerMessage(element);
    }

    private TagsAnswerMessage answer;

    @Override
    public PartitioningKey getResult() {
        throw new NotPossibleException();
    }

    /**
     * Constructor used for deserialization
     *
     * @param buffer The buffer to read from
     */
    public FlaggedKeyAnswerRequest(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;

        // Any nonzero presence byte counts as present, although toBytes only ever writes 1.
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

        this.size = BufferCodec.readIntValue(buffer);
    }

    /**
     * Rejects a negative count, or one larger than the bytes left, by throwing
     * BufferUnderflowException before any array is allocated. For example, a count of 500 with 12
     * bytes remaining fails here.
     */
    private static int checkedArraySize(int arraySize, ByteBuffer buffer) {
        if (arraySize < 0 || arraySize > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        return arraySize;
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        // Superclass fields are written first because the buffer constructor calls super(buffer)
        // before it reads this class's fields.
        super.toBytes(buffer);
        assert buffer != null;

        if (this.flags == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);

            // Save array size in buffer
            BufferCodec.putVarInt(this.flags.length, buffer);

            // Example: flags {true, false}, no key and size 5 produce 1, length 2, true, false, 0,
            // and then 5.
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

        BufferCodec.putInt(this.size, buffer);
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

        return str;
    }
}
