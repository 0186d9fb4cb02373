/*
 * Reads, writes and prints a message carrying an optional boolean array, an optional ElementKey
 * and two int counts, and acts as a PathListener. After the BaseRequest header, the ByteBuffer
 * constructor and toBytes use the same field order: array presence byte, array, key presence byte,
 * key, first count, second count. onPath keeps only the latest FixedBlockSet, wrapped in a new
 * MostRecentAnswerMessage, and getResult always throws.
 */
package R;

import blocks.FixedBlockSet;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import search.api.PathListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ElementKeyCountsAnswer extends BaseRequest implements PathListener {

    private ElementKey elementKey;
    private int firstCount;
    private int secondCount;
    private boolean[] flags;
    private MostRecentAnswerMessage state;

    @Override
    public byte getType() {
        return 2;
    }

    @Override
    public void onPath(FixedBlockSet result) {
        this.state = new MostRecentAnswerMessage(result);
    }

    @Override
    public PartitioningKey getResult() {
        throw new NotPossibleException();
    }

    public ElementKeyCountsAnswer(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        // A zero byte means the array is absent; any non-zero byte means a length and that many
        // booleans follow.
        if ((buffer.get() != 0)) {
            int count = (BufferCodec.readCompactInt(buffer));
            // A negative length, or one above the bytes left, throws before the array is
            // allocated; for example a length of 5 with 3 bytes remaining fails here.
            if (count < 0 || count > buffer.remaining()) {
                throw new BufferUnderflowException();
            }
            this.flags = new boolean[count];
            for (int i = 0; (i < count); i++) {
                this.flags[i] = BufferCodec.readBoolean(buffer);
            }
        } else {
            this.flags = null;
        }
        if ((buffer.get() == 0)) {
            this.elementKey = null;
        } else {
            this.elementKey = ElementKey.createFromData(buffer);
        }
        this.firstCount = (BufferCodec.readIntValue(buffer));
        this.secondCount = (BufferCodec.readIntValue(buffer));
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        // A null array writes only the 0 byte, while an empty array writes the 1 byte and a length
        // of 0, so null and empty stay distinct on the wire.
        if ((this.flags != null)) {
            buffer.put((byte) 1);
            BufferCodec.putVarInt(this.flags.length, buffer);
            for (boolean value : this.flags) {
                BufferCodec.putBoolean(value, buffer);
            }
        } else {
            buffer.put((byte) 0);
        }
        if ((this.elementKey == null)) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.elementKey.toBytes(buffer);
        }
        BufferCodec.putInt(this.firstCount, buffer);
        BufferCodec.putInt(this.secondCount, buffer);
    }

    @Override
    public String toString() {
        String str = super.toString();
        // The array section is left out entirely when flags is null, while a null key still prints
        // as null through string concatenation.
        if ((this.flags != null)) {
            str = str + "\t\tboolean[" + this.flags.length + "]:" + "\n";
            for (boolean value : this.flags) {
                str = str + "\t\t\tvar2: " + value + "\n";
            }
        }
        str = str + "\t\telementkey1: " + this.elementKey + "\n";
        str = str + "\t\tint2: " + this.firstCount + "\n";
        str = str + "\t\tint3: " + this.secondCount + "\n";
        return str;
    }
}
