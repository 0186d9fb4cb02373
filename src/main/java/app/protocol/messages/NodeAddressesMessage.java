/*
 * Message type 23 carrying an optional array of node ids and an optional array of addresses, which
 * dispatch delivers together to a NodeListener. On the wire the addresses come first and the node
 * ids second. Each array is written as a presence byte followed, when present, by a count and its
 * items. The constructor takes ids before addresses, the reverse of the wire order. toBytes and
 * the buffer constructor must keep the same field order and presence convention.
 */
package app.protocol.messages;

import app.net.address.Address;
import com.lanladex.common.data.NodeId;
import com.lanladex.common.tools.BufferCodec;
import message.ProtocolMessage;
import messages2.NodeListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class NodeAddressesMessage extends ProtocolMessage {
    /**
     * The two arrays are encoded independently, so either can be null and their lengths need not
     * match.
     */
    private NodeId[] nodeIds;
    private Address[] addresses;
    
    @Override
    public void dispatch(Object messageHandler) {
        ((NodeListener)messageHandler).onNodeIds(nodeIds, addresses);
    }
    
    public NodeAddressesMessage(final NodeId[] nodeIds, final Address[] addresses) {
        this.nodeIds = nodeIds;
        this.addresses = addresses;
    }
    
    public byte getType() {
        return 23;
    }
    
    public NodeAddressesMessage(final ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        
        // Any non-zero marker means present; toBytes always writes 1.
        if (buffer.get() != 0) {
            final int addressesCount = readCount(buffer);
            addresses = new Address[addressesCount];
            for (int i = 0; i < addressesCount; ++i) {
               addresses[i] = Address.readAddress(buffer);
            }
        }
        else {
            addresses = null;
        }
        if (buffer.get() != 0) {
            final int nodeIdsCount = readCount(buffer);
            nodeIds = new NodeId[nodeIdsCount];
            for (int i = 0; i < nodeIdsCount; ++i) {
                nodeIds[i] = NodeId.createFromData(buffer);
            }
        }
        else {
            nodeIds = null;
        }
    }
    
    /**
     * Bounds the element count by the bytes left before the array is allocated, and throws
     * BufferUnderflowException for a negative or oversized value.
     */
    private static int readCount(final ByteBuffer buffer) {
        final int count = BufferCodec.readCompactInt(buffer);
        if (count < 0 || count > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        return count;
    }
    
    public void toBytes(final ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        
        // For two addresses and no ids, the output after the base fields is 1, count 2, both
        // address encodings, then 0.
        if (this.addresses != null) {
            buffer.put((byte)1);
            BufferCodec.putVarInt(this.addresses.length, buffer);
            for (final Address address : this.addresses) {
                address.toBytes(buffer);
            }
        }
        else {
            buffer.put((byte)0);
        }
        if (this.nodeIds != null) {
            buffer.put((byte)1);
            BufferCodec.putVarInt(this.nodeIds.length, buffer);
            for (final NodeId nodeId : this.nodeIds) {
                nodeId.toBytes(buffer);
            }
        }
        else {
            buffer.put((byte)0);
        }
    }
    
    /**
     * Lists each array entry on its own line; a null array is left out rather than printed as
     * null.
     */
    public String toString() {
        String result = super.toString();
        if (this.addresses != null) {
            result = String.valueOf(result) + "\t\tAddress[" + this.addresses.length + "]:\n";
            for (final Address address : this.addresses) {
                result = String.valueOf(result) + "\t\t\tvar4: " + address + "\n";
            }
        }
        if (this.nodeIds != null) {
            result = String.valueOf(result) + "\t\tNodeId[" + this.nodeIds.length + "]:\n";
            for (final NodeId nodeId : this.nodeIds) {
                result = String.valueOf(result) + "\t\t\tvar5: " + nodeId + "\n";
            }
        }
        return result;
    }
}
