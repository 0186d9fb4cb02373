/*
 * Reads and writes a message holding an optional array of element keys, sent as a presence byte, a
 * count and then each key. It can be built from a key array or parsed from a buffer, and toBytes
 * writes the same layout that the buffer constructor reads. onBatch packages the keys, session
 * statuses and an interval into an ElementKeysStatusMessage held in extraData.
 */
package messages3;

import app.identity.rpc.BatchListener;
import app.cache2.LoginSessions;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ElementKeysMessage2 extends AbstractMessage implements BatchListener {

    private ElementKey[] elementKeys;
    private ElementKeysStatusMessage extraData;

    /**
     * Keeps the caller's array itself rather than a copy, so later changes to that array show up
     * when the message is written. A null array is written as absent.
     */
    public ElementKeysMessage2(ElementKey[] elementKeys) {

        this.elementKeys = elementKeys;
    }

    @Override
    public byte getType() {
        return 96;
    }

    @Override
    public void onBatch(ElementKey[] elementKeys, LoginSessions[] statuses, long interval) {
        this.extraData = new ElementKeysStatusMessage(elementKeys, statuses, interval);
    }

    @Override
    public PartitioningKey getResult() {
        throw new NotPossibleException();
    }

    public ElementKeysMessage2(ByteBuffer buffer) {

        super(buffer);
        assert (buffer != null);

        if (buffer.get() != 0) {

            int length = BufferCodec.readCompactInt(buffer);
            // A negative count, or one above the remaining bytes, is rejected before allocation.
            // Zero gives an empty array, which differs from null.
            if (length < 0 || length > buffer.remaining()) {
                throw new BufferUnderflowException();
            }
            this.elementKeys = new ElementKey[length];

            for (int i = 0; i < length; ++i) {
                this.elementKeys[i] = ElementKey.createFromData(buffer);
            }
        } else {
            this.elementKeys = null;
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {

        super.toBytes(buffer);
        assert (buffer != null);

        if (this.elementKeys != null) {

            buffer.put((byte) 1);
            BufferCodec.putVarInt(this.elementKeys.length, buffer);

            for (ElementKey ek : elementKeys)
                ek.toBytes(buffer);
        } else {

            buffer.put((byte) 0);
        }
    }

    @Override
    public String toString() {

        String out = super.toString();

        if (this.elementKeys != null) {

            out = out + "\t\tElementKey[" + this.elementKeys.length + "]:\n";

            for (ElementKey ek : this.elementKeys) {
                out = out + "\t\t\tvar2: " + ek + "\n";
            }
        }

        return out;
    }
}
