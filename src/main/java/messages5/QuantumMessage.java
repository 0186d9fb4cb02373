/*
 * Encodes a signed message of type 62 whose payload is a single int between optional start and end
 * signature markers. The int is written with BufferCodec.putInt and read with readIntValue,
 * without a presence byte. getResult always returns PartitioningKey.ZERO rather than a key taken
 * from the message. The FragmentListUpdateListener callback stores its arguments in a
 * UsageQuantumMessage that toBytes does not write.
 */
package messages5;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.content.remote.contentserver.FragmentListUpdateListener;
import fragments.FragmentList;
import java.nio.ByteBuffer;

public class QuantumMessage extends BaseMessage implements FragmentListUpdateListener {

    private int intValue;

    private UsageQuantumMessage usageMessage;

    @Override
    public byte getType() {
        return 62;
    }

    private AbstractSignedMessage startMarker;

    private AbstractSignedMessage endMarker;

    /**
     * Replaces any earlier usageMessage with a new UsageQuantumMessage built from the three
     * arguments as given.
     */
    public void onFragmentsRemoved(HashKey hashKey, int intValue, FragmentList[] usageQuantums) {
        usageMessage = new UsageQuantumMessage(hashKey, intValue, usageQuantums);
    }

    @Override
    public PartitioningKey getResult() {
        return PartitioningKey.ZERO;
    }

    public QuantumMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        if (buffer.get() == 0) {
            startMarker = null;
        } else {
            startMarker = AbstractSignedMessage.readMessage(buffer);
        }
        // The int has no presence byte, so it is always read, even when both markers are absent.
        intValue = BufferCodec.readIntValue(buffer);
        if (buffer.get() == 0) {
            endMarker = null;
        } else {
            endMarker = AbstractSignedMessage.readMessage(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (startMarker == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            startMarker.toBytes(buffer);
        }
        BufferCodec.putInt(intValue, buffer);
        if (endMarker == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            endMarker.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String s = super.toString();
        s += "\t\taaaSignatureStartMarker: " + startMarker + "\n";
        s += "\t\tint1: " + intValue + "\n";
        s += "\t\tzzzSignatureEndMarker: " + endMarker + "\n";
        return s;
    }
}
