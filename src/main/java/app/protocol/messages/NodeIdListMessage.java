/*
 * Message type 22 holding an optional array of node ids, written after the ReplyMessage base
 * fields as a presence byte, a count and each NodeId's encoding. onNodeIds, its NodeListener
 * callback, wraps the received ids and addresses in a NodeAddressesMessage stored in nodes.
 * getResult always throws NotPossibleException.
 */
package app.protocol.messages;

import app.net.address.Address;
import com.lanladex.common.data.NodeId;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import messages2.NodeListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class NodeIdListMessage extends BaseMessage implements NodeListener
{
	
	private NodeId[] nodeIds;
	private NodeAddressesMessage nodes;

	@Override
	public byte getType() {
		return 22;
	}
	
	
	@Override
	public void onNodeIds(NodeId[] ids, Address[] addresses) {
		nodes = new NodeAddressesMessage(ids, addresses);
	}

	
	@Override
	public PartitioningKey getResult() {
		throw new NotPossibleException();
	}
	

	public NodeIdListMessage(
			ByteBuffer buffer)
	{
		super(buffer);
        assert buffer != null;
        
        // A zero marker yields null, which is kept apart from an empty array; an empty array is
        // written as marker 1 with count 0.
        if (buffer.get() == (byte) 0) {
            this.nodeIds = null;
        }
        else {
            final int count = BufferCodec.readCompactInt(buffer);
            // Caps the array size at the bytes remaining before allocation, so a corrupt count
            // fails with BufferUnderflowException.
            if (count < 0 || count > buffer.remaining()) {
                throw new BufferUnderflowException();
            }
            this.nodeIds = new NodeId[count];
            for (int i = 0; i < count; ++i) {
                this.nodeIds[i] = NodeId.createFromData(buffer);
            }
        }
	}

	@Override
	public void toBytes(final ByteBuffer buffer)
	{
        super.toBytes(buffer);
        assert buffer != null;
        
        if (this.nodeIds == null) {
            buffer.put((byte)0);
        }
        else {
            buffer.put((byte)1);
            BufferCodec.putVarInt(this.nodeIds.length, buffer);
            for (final NodeId item : this.nodeIds) {
                item.toBytes(buffer);
            }
        }
	}

    /**
     * A null array adds no lines, while an empty one adds only the header NodeId[0]:.
     */
    public String toString() {
        String result = super.toString();
        if (this.nodeIds != null) {
            result = String.valueOf(result) + "\t\tNodeId[" + this.nodeIds.length + "]:\n";
            for (final NodeId nodeId : this.nodeIds) {
                result = String.valueOf(result) + "\t\t\tvar2: " + nodeId + "\n";
            }
        }
        return result;
    }
}
