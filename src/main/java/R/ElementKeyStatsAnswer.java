/*
 * Reads, writes and prints a message with a single boolean, an optional boolean array, an optional
 * ElementKey and seven int counts, and serves as an ElementListener. After the BaseRequest header,
 * both the ByteBuffer constructor and toBytes use this order: the boolean, array presence byte,
 * array, key presence byte, key, then the seven ints from first to seventh. onElement replaces
 * stats with a TopScoreArchiveAnswer built from the PublicStats it receives. getResult always
 * throws NotPossibleException.
 */
package R;

import app.publicdata.PublicStats;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import search.api.ElementListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ElementKeyStatsAnswer extends BaseRequest implements ElementListener {

    private ElementKey elementKey;
    private int firstCount;
    private int secondCount;
    private int thirdCount;
    private int fourthCount;
    private int fifthCount;
    private int sixthCount;
    private int seventhCount;
    private boolean[] flags;
    private boolean flag;
    private TopScoreArchiveAnswer stats;

    @Override
    public byte getType() {
        return 28;
    }

    @Override
    public void onElement(PublicStats result) {
        stats = new TopScoreArchiveAnswer(result);
    }

    @Override
    public PartitioningKey getResult() {
        throw new NotPossibleException();
    }

    public ElementKeyStatsAnswer(final ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        // The lone boolean comes first on the wire, before the array presence byte; writing it
        // anywhere else in toBytes would shift every later field for the reader.
        this.flag = (BufferCodec.readBoolean(buffer));
        if ((buffer.get() != 0)) {
            final int count = (BufferCodec.readCompactInt(buffer));
            // The length is checked before allocation: negative values and lengths greater than
            // the remaining bytes throw BufferUnderflowException, so a count of 1000 with 10 bytes
            // left never allocates an array.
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
        // Only an exact zero marks a null key; any other byte means ElementKey.createFromData
        // reads the key next.
        if ((buffer.get() == 0)) {
            this.elementKey = null;
        } else {
            this.elementKey = ElementKey.createFromData(buffer);
        }
        // The seven counts are read strictly in order, matching the putInt sequence in toBytes.
        this.firstCount = (BufferCodec.readIntValue(buffer));
        this.secondCount = (BufferCodec.readIntValue(buffer));
        this.thirdCount = (BufferCodec.readIntValue(buffer));
        this.fourthCount = (BufferCodec.readIntValue(buffer));
        this.fifthCount = (BufferCodec.readIntValue(buffer));
        this.sixthCount = (BufferCodec.readIntValue(buffer));
        this.seventhCount = (BufferCodec.readIntValue(buffer));
    }

    @Override
    public void toBytes(final ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        BufferCodec.putBoolean(this.flag, buffer);
        // Null flags writes just a 0 byte; a non-null array, even an empty one, writes 1, then its
        // length and values.
        if ((this.flags != null)) {
            buffer.put((byte) 1);
            BufferCodec.putVarInt(this.flags.length, buffer);
            for (final boolean value : this.flags) {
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
        BufferCodec.putInt(this.thirdCount, buffer);
        BufferCodec.putInt(this.fourthCount, buffer);
        BufferCodec.putInt(this.fifthCount, buffer);
        BufferCodec.putInt(this.sixthCount, buffer);
        BufferCodec.putInt(this.seventhCount, buffer);
    }

    @Override
    public String toString() {
        String str = super.toString();
        str = str + "\t\tboolean10: " + this.flag + "\n";
        // The printed labels are fixed text and do not follow the field names; the array block
        // appears only when flags is non-null.
        if ((this.flags != null)) {
            str = str + "\t\tboolean[" + this.flags.length + "]:" + "\n";
            for (final boolean value : this.flags) {
                str = str + "\t\t\tvar2: " + value + "\n";
            }
        }
        str = str + "\t\telementkey1: " + this.elementKey + "\n";
        str = str + "\t\tint2: " + this.firstCount + "\n";
        str = str + "\t\tint3: " + this.secondCount + "\n";
        str = str + "\t\tint4: " + this.thirdCount + "\n";
        str = str + "\t\tint5: " + this.fourthCount + "\n";
        str = str + "\t\tint6: " + this.fifthCount + "\n";
        str = str + "\t\tint7: " + this.sixthCount + "\n";
        str = str + "\t\tint8: " + this.seventhCount + "\n";
        return str;
    }
}
