/*
 * Parses and writes a server-signed certificate describing a machine. The constructor verifies the
 * buffer with the server key, and onVerified then reads the payload: a version byte, a plain
 * address that is discarded, a flag byte, three optional node ids of which only the middle is
 * kept, the machine id, and a long that is read and ignored. fillPayload writes that layout with a
 * zero four-byte address, empty outer node ids and a zero long. Equality and hashing use the
 * machine id alone.
 */
package machine;


import crypto2.PublicKey;
import crypto2.SignedCertificate;

import com.lanladex.common.data.MachineId;
import com.lanladex.common.data.NodeId;
import com.lanladex.common.data.SimpleAddress;

import java.nio.ByteBuffer;

public class MachineInfo extends SignedCertificate {
    private static final byte FLAG_STORAGE_NODE = 0x2;
    private MachineId machineId;
    private NodeId nodeId;
    private byte flags;

    public MachineInfo(ByteBuffer buffer) {
        super(buffer);
        // Verification runs inside the constructor, right after the superclass has read the
        // buffer.
        super.verify(PublicKey.getServerKey());
    }

    public static MachineInfo fromBuffer(ByteBuffer buffer) {
        return new MachineInfo(buffer);
    }

    @Override
    protected void onVerified(ByteBuffer buffer) {
        byte version = buffer.get();
        // Enforced only with assertions enabled; otherwise any version is parsed with this layout.
        assert (version == 1);
        app.net.address.SimpleAddress.readPlain(buffer);
        this.flags = buffer.get();
        // Read order matters: the first and third node ids are consumed only to advance the
        // buffer.
        readNodeId(buffer);
        nodeId = readNodeId(buffer);
        readNodeId(buffer);
        this.machineId = MachineId.createFromData(buffer);
        buffer.getLong();
    }

    private NodeId readNodeId(ByteBuffer buffer) {
        // A presence byte of 1 means a node id follows; any other value yields null and reads
        // nothing more, matching writeNodeId's 0 or 1.
        if (buffer.get() == 1) {
            return NodeId.createFromData(buffer);
        }
        return null;
    }

    @Override
    protected void fillPayload(ByteBuffer buffer) {
        final byte version = 1;
        buffer.put(version);
        new app.net.address.SimpleAddress(new SimpleAddress(new byte[4], 0), (byte) 4).toBytes(buffer);
        buffer.put(flags);

        writeNodeId(buffer, null);
        writeNodeId(buffer, nodeId);
        writeNodeId(buffer, null);

        this.machineId.toBytes(buffer);
        buffer.putLong(0);
    }

    private void writeNodeId(ByteBuffer buffer, NodeId nodeId2) {
        if (nodeId2 == null)
            buffer.put((byte) 0);
        else {
            buffer.put((byte) 1);
            nodeId2.toBytes(buffer);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MachineInfo)
            return ((MachineInfo) o).machineId.equals(machineId);
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(machineId);
    }

    private boolean isStorage() {
        // For example, flags 0x3 counts as storage and 0x1 does not.
        if ((flags & FLAG_STORAGE_NODE) != 0)
            return true;

        return false;
    }

    public NodeId getStorageNodeId() {
        // A node id read from the buffer is still hidden here when the storage bit is clear.
        if (isStorage())
            return nodeId;
        return null;
    }

    private String describeStorage(NodeId nodeId2, boolean nodeActive) {
        return nodeId2 + ", " + (nodeActive ? "active" : "not active");
    }

    @Override
    public String toString() {
        return "MachId: " + machineId + ", storage " + describeStorage(nodeId, isStorage());
    }

}
