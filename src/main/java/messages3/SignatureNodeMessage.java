/*
 * Message carrying an optional NodeId framed by optional start and end signatures, laid out after
 * the AbstractMessage header as start signature, node id, end signature, each behind a presence
 * byte. The decoding constructor and toBytes must agree on this order. onLocked replaces the
 * context field with a new StateNotification, which plays no part in the encoding.
 * getPartitioningKey always throws NotPossibleException.
 */
package messages3;

import app.identity.rpc.LockListener;
import com.lanladex.common.data.NodeId;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;

import java.nio.ByteBuffer;

public class SignatureNodeMessage extends AbstractMessage implements LockListener {

    private AbstractSignedMessage     startSignature;
    private NodeId          nodeId;
    private AbstractSignedMessage     endSignature;

    
    /**
     * Only onLocked assigns this; it stays null until then, including on freshly decoded
     * instances.
     */
    private StateNotification      context;
    @Override
    public byte getType() {
        return 70;
    }
    
    public void onLocked() {
        this.context = new StateNotification();
    }
    
    @Override
    public PartitioningKey getPartitioningKey() {
        throw new NotPossibleException();
    }

    public SignatureNodeMessage(ByteBuffer buf) {
        super(buf);
        assert buf != null;
        // A 0 flag means absent; any other value makes readMessage consume the signature bytes
        // that follow.
        if (buf.get() == 0) {
            this.startSignature = null;
        } else {
            this.startSignature = AbstractSignedMessage.readMessage(buf);
        }
        if (buf.get() == 0) {
            this.nodeId = null;
        } else {
            this.nodeId = NodeId.createFromData(buf);
        }
        if (buf.get() == 0) {
            this.endSignature = null;
        } else {
            this.endSignature = AbstractSignedMessage.readMessage(buf);
        }
    }
    
    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        // Writes flag 1 before each present value so the reader's non-zero check picks it up.
        if (this.startSignature == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.startSignature.toBytes(buffer);
        }
        if (this.nodeId == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.nodeId.toBytes(buffer);
        }
        if (this.endSignature == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.endSignature.toBytes(buffer);
        }
    }
    
    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\taaaSignatureStartMarker: " + this.startSignature + "\n";
        result += "\t\tnodeid1: " + this.nodeId + "\n";
        result += "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";
        return result;
    }

}
