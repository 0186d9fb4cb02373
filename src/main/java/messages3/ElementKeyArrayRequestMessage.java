/*
 * Request message whose body is framed by two signatures: an optional start signature, an optional
 * ElementKey array, an optional MachineId, an optional NodeId and an optional end signature, each
 * behind a presence byte. The decoding constructor and toBytes walk these five fields in the same
 * order after the AbstractMessage header, so reordering one side breaks the other.
 * onCertificateShare stores a UserRelationsMessage built from its arguments in the request field,
 * which the encoding ignores. getPartitioningKey always throws NotPossibleException.
 */
package messages3;

import app.identity.rpc.CertificateShareListener;
import app.sync.BlockListMessage;
import app.sync.DeviceRecord;
import com.lanladex.common.data.MachineId;
import com.lanladex.common.data.NodeId;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.data.misc.certificates.UserCertificate;
import com.lanladex.domain.identity.relation.PendingList;
import com.lanladex.domain.identity.users.Quota;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ElementKeyArrayRequestMessage extends AbstractMessage implements CertificateShareListener {

    private AbstractSignedMessage         startSignature;
    private ElementKey[]       elementKeys;
    private MachineId           machineId;
    private NodeId          nodeId;
    private AbstractSignedMessage          endSignature;

    
    /**
     * Filled only by onCertificateShare; not part of the byte layout.
     */
    private UserRelationsMessage  request;
    @Override
    public byte getType() {
        return 62;
    }
    
    /**
     * Each call replaces any earlier request with a new UserRelationsMessage made from all five
     * arguments.
     */
    public void onCertificateShare(UserCertificate certificate, Quota quota, PendingList[] pendingLists, BlockListMessage blockList, DeviceRecord device) {
        this.request = new UserRelationsMessage(certificate, quota, pendingLists, blockList, device);
    }
    
    @Override
    public PartitioningKey getPartitioningKey() {
        throw new NotPossibleException();
    }

    public ElementKeyArrayRequestMessage(ByteBuffer buf) {
        super(buf);
        assert buf != null;
        if (buf.get() == 0) {
            this.startSignature = null;
        } else {
            this.startSignature = AbstractSignedMessage.readMessage(buf);
        }
        // Unlike the other fields, the array branch tests for non-zero first; a 0 flag yields a
        // null array rather than an empty one.
        if (buf.get() != 0) {
            int elementKeysssize = BufferCodec.readCompactInt(buf);
            // Guards the allocation: the key count may not exceed the bytes still unread, and a
            // negative count from a malformed prefix is rejected too.
            if (elementKeysssize < 0 || elementKeysssize > buf.remaining()) {
                throw new BufferUnderflowException();
            }
            this.elementKeys = new ElementKey[elementKeysssize];
            
            for (int j = 0; j < elementKeysssize; ++j) {
                this.elementKeys[j] = ElementKey.createFromData(buf);
            }
        } else {
            this.elementKeys = null;
        }
        if (buf.get() == 0) {
            this.machineId = null;
        } else {
            this.machineId = MachineId.createFromData(buf);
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
        if (this.startSignature == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.startSignature.toBytes(buffer);
        }
        // Writes flag 1, the count as a variable-length int, then each key; a null array writes
        // just 0. An empty array still writes 1 and a zero count, so it decodes as empty, not
        // null.
        if (this.elementKeys != null) {
            buffer.put((byte) 1);
            BufferCodec.putVarInt(this.elementKeys.length, buffer);
            for (ElementKey key: this.elementKeys) { 
                key.toBytes(buffer);
            }
        } else {
            buffer.put((byte) 0);
        }
        if (this.machineId == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.machineId.toBytes(buffer);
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
        // The signature markers print first and last, matching the wire order.
        result += "\t\taaaSignatureStartMarker: " + this.startSignature + "\n";
        if (this.elementKeys != null) {
            result += "\t\tElementKey[" + this.elementKeys.length + "]:\n";
            for (ElementKey key: this.elementKeys) {
                result += "\t\t\tvar2: " + key + "\n";
            }
        }
        result += "\t\tmachineid2: " + this.machineId + "\n";
        result += "\t\tnodeid3: " + this.nodeId + "\n";
        result += "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";
        return result;
    }

}
