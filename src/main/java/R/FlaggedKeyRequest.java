/*
 * Request message with type byte 0 that encodes an optional boolean array, an optional ElementKey,
 * size and limit after the superclass fields, and reads them back in the same order. Each nullable
 * field is preceded by a presence byte. As a SizeUpdateListener it wraps a received IndexNode in a
 * MostPopularTagsAnswer held in a private field, and getResult always throws.
 */
package R;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import search.api.SizeUpdateListener;
import storage.index.IndexNode;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class FlaggedKeyRequest extends BaseRequest implements SizeUpdateListener {
    /**
     * Null writes only a 0 byte; a non-null array, even an empty one, writes 1 and its length.
     */
    private boolean[] flags;
    private ElementKey elementKey;
    private int size;
    private int limit;

    @Override
    public byte getType() {
        return 0;
    }

    public void onSizeUpdate(IndexNode element) {
        // Each call overwrites any previous answer with a new MostPopularTagsAnswer for the given
        // node.
        this.answer = new MostPopularTagsAnswer(element);
    }

    private MostPopularTagsAnswer answer;

    @Override
    public PartitioningKey getResult() {
        throw new NotPossibleException();
    }

    /**
     * Constructor used for deserialization
     *
     * @param buffer The buffer to read from
     */
    public FlaggedKeyRequest(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;

        // Any nonzero presence byte is treated as present, even though toBytes writes only 1.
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

        // Size is read before limit, matching the two final writes in toBytes.
        this.size = BufferCodec.readIntValue(buffer);
        this.limit = BufferCodec.readIntValue(buffer);
    }

    /**
     * Fails with BufferUnderflowException when the count is negative or larger than the remaining
     * bytes. For example, 300 with 20 bytes left is rejected before the array is created.
     */
    private static int checkedArraySize(int arraySize, ByteBuffer buffer) {
        if (arraySize < 0 || arraySize > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        return arraySize;
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        // The superclass fields are written first because the constructor's super(buffer) consumes
        // them before anything here.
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

        // Example: flags {true}, no key, size 4 and limit 9 produce 1, length 1, true, 0, 4, 9.
        BufferCodec.putInt(this.size, buffer);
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
        str += "\t\t" + "int4: " + this.limit + "\n";

        return str;
    }
}
