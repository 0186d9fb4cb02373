/*
 * Carries a pair of optional signed messages, a start and an end signature, encoded after the
 * inherited header as two presence-byte-plus-message blocks in that order. Every instance reports
 * PartitioningKey.ZERO, so routing does not depend on its contents. setMachineUploads can attach
 * an UploadsMessage wrapped in a MachineUploadsMessage.
 */
package messages5;

import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import app.protocol.messages3.UploadsMessage;
import listeners.SignatureRangeListener;
import com.lanladex.common.data.PartitioningKey;

import java.nio.ByteBuffer;

public class SignatureRangeMessage extends BaseMessage implements SignatureRangeListener
{
    private AbstractSignedMessage startSignature;
    private AbstractSignedMessage endSignature;
    private MachineUploadsMessage machineUploadsHolder;
    
    @Override
    public byte getType() {
        return 28;
    }
    
    /**
     * Replaces any earlier holder with a new wrapper around the given uploads.
     */
    public void setMachineUploads(final UploadsMessage machineUploads) {
        this.machineUploadsHolder = new MachineUploadsMessage(machineUploads);
    }
    
    @Override
    public PartitioningKey getPartitioningKey() {
        return PartitioningKey.ZERO;
    }
    
    public SignatureRangeMessage(final ByteBuffer byteBuffer) {
        super(byteBuffer);
        assert byteBuffer != null;
        if (byteBuffer.get() == 0) {
            this.startSignature = null;
        }
        else {
            // AbstractSignedMessage.readMessage must consume exactly the start signature's bytes,
            // because the end signature's presence byte is read right after.
            this.startSignature = AbstractSignedMessage.readMessage(byteBuffer);
        }
        if (byteBuffer.get() == 0) {
            this.endSignature = null;
        }
        else {
            this.endSignature = AbstractSignedMessage.readMessage(byteBuffer);
        }
    }
    
    @Override
    public void toBytes(final ByteBuffer byteBuffer) {
        super.toBytes(byteBuffer);
        assert byteBuffer != null;
        // Example: a present start and a null end write 1, the start's bytes, then 0.
        if (this.startSignature == null) {
            byteBuffer.put((byte)0);
        }
        else {
            byteBuffer.put((byte)1);
            this.startSignature.toBytes(byteBuffer);
        }
        if (this.endSignature == null) {
            byteBuffer.put((byte)0);
        }
        else {
            byteBuffer.put((byte)1);
            this.endSignature.toBytes(byteBuffer);
        }
    }
    
    @Override
    public String toString() {
        final String string = super.toString();
        final String str2 = String.valueOf(string) + "\t\taaaSignatureStartMarker: " + this.startSignature + "\n";
        return String.valueOf(str2) + "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";
    }
}
