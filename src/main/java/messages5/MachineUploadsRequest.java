/*
 * Carries an optional UploadsMessage as a request to a MachineUploadsRequestListener, encoded as
 * the inherited header, a presence byte and the payload. Its field and layout match
 * MachineUploadsNotification, but getType returns 55 instead of 49.
 */
package messages5;

import app.protocol.messages3.UploadsMessage;
import listeners.MachineUploadsRequestListener;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class MachineUploadsRequest extends ProtocolMessage
{
    private UploadsMessage machineUploads;
    
    public MachineUploadsRequest(final UploadsMessage machineUploads) {
        this.machineUploads = machineUploads;
    }
    
    /**
     * Dispatch passes the payload as it is, including null when none was sent.
     */
    @Override
    public void dispatch(final Object arg) {
        ((MachineUploadsRequestListener)arg).onMachineUploadsRequest(this.machineUploads);
    }
    
    @Override
    public byte getType() {
        return 55;
    }
    
    public MachineUploadsRequest(final ByteBuffer byteBuffer) {
        super(byteBuffer);
        assert byteBuffer != null;
        if (byteBuffer.get() == 0) {
            this.machineUploads = null;
        }
        else {
            // Decoding goes through the shared serialization manager rather than UploadsMessage
            // itself, and the result is cast; any other object type raises ClassCastException.
            this.machineUploads = (UploadsMessage)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(byteBuffer);
        }
    }
    
    @Override
    public void toBytes(final ByteBuffer byteBuffer) {
        super.toBytes(byteBuffer);
        assert byteBuffer != null;
        if (this.machineUploads == null) {
            byteBuffer.put((byte)0);
        }
        else {
            // The 1 marks a present payload; the reader treats any nonzero byte the same way.
            byteBuffer.put((byte)1);
            this.machineUploads.toBytes(byteBuffer);
        }
    }
    
    @Override
    public String toString() {
        final String string = super.toString();
        return String.valueOf(string) + "\t\tmachineuploads0: " + this.machineUploads + "\n";
    }
}
