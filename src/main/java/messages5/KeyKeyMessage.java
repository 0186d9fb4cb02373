/*
 * Encodes a signed message of type 64 holding an optional hash key and an optional KeyKey between
 * optional start and end signature markers. The buffer constructor and toBytes both walk start
 * marker, hash key, KeyKey, end marker, each behind a 0/1 presence byte, so they must change in
 * step. getResult exposes the hash key as a PartitioningKey, and onRetry, from RetryListener, only
 * replaces the seal field.
 */
package messages5;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.content.remote.contentserver.RetryListener;
import java.nio.ByteBuffer;

public class KeyKeyMessage extends BaseMessage implements RetryListener {

    private HashKey hashKey;

    private KeyKey keyKey;

    /**
     * This field is set only by onRetry and is never written by toBytes, so it does not survive
     * serialisation.
     */
    private EmptyMessage2 seal;

    @Override
    public byte getType() {
        return 64;
    }

    private AbstractSignedMessage startMarker;

    private AbstractSignedMessage endMarker;

    public void onRetry() {
        seal = new EmptyMessage2();
    }

    @Override
    public PartitioningKey getResult() {
        // A new PartitioningKey is built on each call; when the hash key was absent on the wire it
        // is built from null.
        return new PartitioningKey(hashKey);
    }

    public KeyKeyMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        // The payload fields sit between the two markers and are read in the same order that
        // toBytes writes them, so a new field must be added at the same position in both methods.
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
        if (buffer.get() == 0) {
            keyKey = null;
        } else {
            keyKey = KeyKey.createFromData(buffer);
        }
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
        if (keyKey == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            keyKey.toBytes(buffer);
        }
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
        s += "\t\tkeykey2: " + keyKey + "\n";
        s += "\t\tzzzSignatureEndMarker: " + endMarker + "\n";
        return s;
    }
}
