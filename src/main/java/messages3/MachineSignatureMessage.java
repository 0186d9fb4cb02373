/*
 * Type-44 message that frames a MachineId and a NodeId between a signed start message and a signed
 * end message. After the superclass's part, the byte form is four presence-guarded fields in the
 * order start, machine id, node id, end, and the reading constructor and toBytes walk them in that
 * order. As a CertificateListener it turns an onCertificate callback into a RegistrationMessage
 * whose dispatch passes the same four values back to onCertificate, so that round trip keeps the
 * argument order. That stored message is not part of this class's byte form.
 */
package messages3;

import app.identity.rpc.CertificateListener;
import app.sync.BlockListMessage;
import app.sync.DeviceRecord;
import com.lanladex.common.data.MachineId;
import com.lanladex.common.data.NodeId;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.data.misc.certificates.UserCertificate;
import com.lanladex.domain.identity.users.Quota;

import java.nio.ByteBuffer;

public class MachineSignatureMessage extends AbstractMessage implements CertificateListener {
    private MachineId machineId;

    private NodeId nodeId;

    private AbstractSignedMessage signatureStart;

    private AbstractSignedMessage signatureEnd;

    private RegistrationMessage setup;

    @Override
    public byte getType() {
        return 44;
    }

    /**
     * Arguments go unchanged to the RegistrationMessage constructor, which takes them in the same
     * order as this method.
     */
    public void onCertificate(UserCertificate userCertificate, Quota user,
            BlockListMessage userMessageContainer,
            DeviceRecord globalUserPreferences) {
        setup = new RegistrationMessage(userCertificate, user,
                userMessageContainer, globalUserPreferences);
    }

    @Override
    public PartitioningKey getPartitioningKey() {
        throw new NotPossibleException();
    }

    public MachineSignatureMessage(ByteBuffer in) {
        super(in);
        assert in != null;
        if (in.get() == 0) {
            signatureStart = null;
        } else {
            signatureStart = AbstractSignedMessage.readMessage(in);
        }
        // Each field consumes its presence byte before any payload, so a missing machine id takes
        // exactly one byte and the node id starts right after it.
        if (in.get() == 0) {
            machineId = null;
        } else {
            machineId = MachineId.createFromData(in);
        }
        if (in.get() == 0) {
            nodeId = null;
        } else {
            nodeId = NodeId.createFromData(in);
        }
        if (in.get() == 0) {
            signatureEnd = null;
        } else {
            signatureEnd = AbstractSignedMessage.readMessage(in);
        }
    }

    @Override
    public void toBytes(ByteBuffer out) {
        super.toBytes(out);
        assert out != null;
        if (signatureStart == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            signatureStart.toBytes(out);
        }
        if (machineId == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            machineId.toBytes(out);
        }
        // Example: with only nodeId set, the output is 0, 0, 1, the node id bytes, then 0.
        if (nodeId == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            nodeId.toBytes(out);
        }
        if (signatureEnd == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            signatureEnd.toBytes(out);
        }
    }

    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\taaaSignatureStartMarker: " + signatureStart + "\n";
        result += "\t\tmachineid1: " + machineId + "\n";
        result += "\t\tnodeid2: " + nodeId + "\n";
        result += "\t\tzzzSignatureEndMarker: " + signatureEnd + "\n";
        return result;
    }

}
