/*
 * Reads and writes a machine identifier framed by optional start and end signatures. Each field
 * sits behind a presence byte, in the order start signature, machine id, end signature. Instances
 * are built only from a buffer, and toBytes writes the same layout back after the superclass part.
 * onCertificateAdded wraps the added certificate in a CertificateMessage held in extraData, and
 * getResult always throws NotPossibleException.
 */
package messages3;

import com.lanladex.common.data.MachineId;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.data.misc.certificates.UserCertificate;
import app.identity.rpc.CertificateAddListener;

import java.nio.ByteBuffer;

public class MachineIdMessage extends AbstractMessage implements CertificateAddListener {

    private MachineId        machineId;
    private AbstractSignedMessage startSignature;
    private AbstractSignedMessage endSignature;

    /**
     * Null until onCertificateAdded runs, and each call replaces it.
     */
    private CertificateMessage extraData;

    @Override
    public byte getType() {
        return 78;
    }

    @Override
    public void onCertificateAdded(UserCertificate certificate) {
        this.extraData = new CertificateMessage(certificate);
    }

    @Override
    public PartitioningKey getResult() {
        throw new NotPossibleException();
    }

    public MachineIdMessage(ByteBuffer buffer) {

        super(buffer);
        assert (buffer != null);

        if (buffer.get() == 0) {
            this.startSignature = null;
        } else {
            this.startSignature = AbstractSignedMessage.readMessage(buffer);
        }

        // Zero leaves the id null and reads nothing for it. Otherwise MachineId.createFromData
        // consumes its bytes before the end signature is read.
        if (buffer.get() == 0) {
            this.machineId = null;
        } else {
            this.machineId = MachineId.createFromData(buffer);
        }

        if (buffer.get() == 0) {
            this.endSignature = null;
        } else {
            this.endSignature = AbstractSignedMessage.readMessage(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {

        super.toBytes(buffer);
        assert (buffer != null);

        if (this.startSignature == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.startSignature.toBytes(buffer);
        }

        // A null id is written as one 0 byte, so a message parsed with an absent id writes back
        // the same layout.
        if (this.machineId == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.machineId.toBytes(buffer);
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
        String base = super.toString();
        String out = base + "\t\taaaSignatureStartMarker: " + this.startSignature + "\n";
        out = out + "\t\tmachineid1: " + this.machineId + "\n";
        out = out + "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";
        return out;
    }
}
