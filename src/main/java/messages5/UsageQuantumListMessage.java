/*
 * Encodes a signed message of type 60 holding an optional hash key and two ints between optional
 * start and end signature markers. toBytes writes start marker, hash key, intA, intB and end
 * marker, and the buffer constructor reads them in the same sequence; the ints use putInt and
 * readIntValue without presence bytes. getResult exposes the hash key as a PartitioningKey. The
 * FragmentListListener callback only builds a UsageQuantumsMessage held in listMessage, which the
 * encoding leaves out.
 */
package messages5;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.content.remote.contentserver.FragmentListListener;
import fragments.FragmentList;
import java.nio.ByteBuffer;

public class UsageQuantumListMessage extends BaseMessage implements FragmentListListener {

    private HashKey hashKey;

    private int intA;

    private int intB;

    /**
     * Null until the first onFragmentsAdded call, and replaced on each later one.
     */
    private UsageQuantumsMessage listMessage;

    @Override
    public byte getType() {
        return 60;
    }

    private AbstractSignedMessage startMarker;

    private AbstractSignedMessage endMarker;

    /**
     * The intA parameter shadows the field of the same name, so this call leaves the field
     * untouched and only feeds the new message.
     */
    public void onFragmentsAdded(HashKey hashKey, int intA, FragmentList[] usageQuantums) {
        listMessage = new UsageQuantumsMessage(hashKey, intA, usageQuantums);
    }

    @Override
    public PartitioningKey getResult() {
        return new PartitioningKey(hashKey);
    }

    public UsageQuantumListMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        if (buffer.get() == 0) {
            startMarker = null;
        } else {
            startMarker = AbstractSignedMessage.readMessage(buffer);
        }
        if (buffer.get() == 0) {
            hashKey = null;
        } else {
            hashKey = HashKey.createFromData(buffer);
        }
        // The two ints are read back to back, so swapping their writes in toBytes would silently
        // exchange the values.
        intA = BufferCodec.readIntValue(buffer);
        intB = BufferCodec.readIntValue(buffer);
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
        if (hashKey == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            hashKey.toBytes(buffer);
        }
        BufferCodec.putInt(intA, buffer);
        BufferCodec.putInt(intB, buffer);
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
        s += "\t\thashkey1: " + hashKey + "\n";
        s += "\t\tint2: " + intA + "\n";
        s += "\t\tint3: " + intB + "\n";
        s += "\t\tzzzSignatureEndMarker: " + endMarker + "\n";
        return s;
    }
}
