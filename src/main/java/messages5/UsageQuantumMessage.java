/*
 * Carries a hash key, an int and an array of FragmentList as a message of type 63, and on dispatch
 * passes them to FragmentListUpdateListener.onFragmentsRemoved. toBytes writes the hash key behind
 * a presence byte, then the int, then a presence byte, a count and each list, and the buffer
 * constructor mirrors this order. QuantumMessage implements that listener and builds one of these
 * messages from the same three values.
 */
package messages5;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.content.remote.contentserver.FragmentListUpdateListener;
import fragments.FragmentList;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import message.ProtocolMessage;

public class UsageQuantumMessage extends ProtocolMessage {

    private HashKey hashKey;

    private int intValue;

    /**
     * Null and empty arrays are encoded differently: null is a single 0 byte, while empty is 1
     * followed by a count of zero.
     */
    private FragmentList[] usageQuantums;

    public UsageQuantumMessage(HashKey hashKey, int intValue, FragmentList[] usageQuantums) {
        this.hashKey = hashKey;
        this.intValue = intValue;
        this.usageQuantums = usageQuantums;
    }

    @Override
    public void dispatch(Object o) {
        FragmentListUpdateListener h = (FragmentListUpdateListener) o;
        h.onFragmentsRemoved(hashKey, intValue, usageQuantums);
    }

    @Override
    public byte getType() {
        return 63;
    }

    public UsageQuantumMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        if (buffer.get() == 0) {
            hashKey = null;
        } else {
            hashKey = HashKey.createFromData(buffer);
        }
        intValue = BufferCodec.readIntValue(buffer);
        if (buffer.get() == 0) {
            usageQuantums = null;
        } else {
            // The count is checked against the bytes left before the array is allocated; a count
            // of 50 with 12 bytes remaining throws BufferUnderflowException.
            int length = checkedLength(BufferCodec.readCompactInt(buffer), buffer);
            usageQuantums = new FragmentList[length];
            for (int i = 0; i < length; i++) {
                // Elements are decoded with FragmentList.parse, whereas the single-list messages
                // in this package use FragmentList.read.
                usageQuantums[i] = FragmentList.parse(buffer);
            }
        }
    }

    /**
     * Negative or oversized counts throw, and a count of zero is accepted.
     */
    private static int checkedLength(int length, ByteBuffer buffer) {
        if (length < 0 || length > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        return length;
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (hashKey == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            hashKey.toBytes(buffer);
        }
        BufferCodec.putInt(intValue, buffer);
        if (usageQuantums == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            BufferCodec.putVarInt(usageQuantums.length, buffer);
            // A null element throws NullPointerException when it is written.
            for (FragmentList x : usageQuantums) {
                x.toBytes(buffer);
            }
        }
    }

    @Override
    public String toString() {
        String s = super.toString();
        s += "\t\thashkey0: " + hashKey + "\n";
        s += "\t\tint1: " + intValue + "\n";
        if (usageQuantums != null) {
            s += "\t\tUsageQuantum[" + usageQuantums.length + "]:\n";
            for (FragmentList x : usageQuantums) {
                s += "\t\t\tvar2: " + x + "\n";
            }
        }
        return s;
    }
}
