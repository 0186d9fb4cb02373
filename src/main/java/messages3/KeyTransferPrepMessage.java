/*
 * Holds an element key and a target name read from a ByteBuffer, writes them back in the same
 * order, and also acts as a RegistrationListener. When onRegistered is called, it wraps the five
 * callback values in a KeyTransferMessage kept in memory. There is no field-by-field constructor,
 * so instances come only from the buffer constructor.
 */
package messages3;

import app.identity.rpc.RegistrationListener;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class KeyTransferPrepMessage extends AbstractMessage implements
        RegistrationListener {

    private String targetName;
    private ElementKey elementKey;
    private KeyTransferMessage keyTransfer;

    @Override
    public byte getType() {
        return 22;
    }

    public void onRegistered(String sourceName, String targetName,
                             String comment, ElementKey sourceKey, ElementKey targetKey) {
        // Each call replaces the previous KeyTransferMessage. toBytes does not write that message.
        keyTransfer = new KeyTransferMessage(sourceName, targetName, comment,
                sourceKey, targetKey);
    }

    @Override
    public PartitioningKey getResult() {
        // No PartitioningKey is produced; every call throws NotPossibleException.
        throw new NotPossibleException();
    }

    public KeyTransferPrepMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        // The element key comes first, then the target name, each behind a 0/1 presence byte,
        // matching the order in toBytes.
        if (buffer.get() == 0) {
            elementKey = null;
        } else {
            elementKey = ElementKey.createFromData(buffer);
        }
        if (buffer.get() == 0) {
            targetName = null;
        } else {
            targetName = BufferCodec.readUtf16String(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (elementKey == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            elementKey.toBytes(buffer);
        }
        if (targetName == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            BufferCodec.writeUtf16String(targetName, buffer);
        }
    }

    @Override
    public String toString() {
        String buffer = super.toString();
        buffer += "\t\telementkey2: " + elementKey + "\n";
        buffer += "\t\tstring1: " + targetName + "\n";
        return buffer;
    }
}
