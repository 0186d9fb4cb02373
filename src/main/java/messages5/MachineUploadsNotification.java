/*
 * Carries an optional UploadsMessage to a MachineUploadsNotificationListener. Writing delegates to
 * the payload's own toBytes after a presence byte. Reading hands the buffer to the shared
 * ObjectSerializer's serialization manager and casts the result.
 */
package messages5;

import app.protocol.messages3.UploadsMessage;
import listeners.MachineUploadsNotificationListener;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class MachineUploadsNotification extends ProtocolMessage
{
    private UploadsMessage machineUploads;
    
    public MachineUploadsNotification(final UploadsMessage machineUploads) {
        this.machineUploads = machineUploads;
    }
    
    @Override
    public void dispatch(final Object arg) {
        ((MachineUploadsNotificationListener)arg).onMachineUploads(this.machineUploads);
    }
    
    /**
     * Type byte 49; MachineUploadsRequest carries the same payload under 55.
     */
    @Override
    public byte getType() {
        return 49;
    }
    
    public MachineUploadsNotification(final ByteBuffer byteBuffer) {
        super(byteBuffer);
        assert byteBuffer != null;
        if (byteBuffer.get() == 0) {
            this.machineUploads = null;
        }
        else {
            // The cast throws ClassCastException if the serialization manager returns an object
            // that is not an UploadsMessage.
            this.machineUploads = (UploadsMessage)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(byteBuffer);
        }
    }
    
    @Override
    public void toBytes(final ByteBuffer byteBuffer) {
        super.toBytes(byteBuffer);
        assert byteBuffer != null;
        // Null is written as the single byte 0, and the payload is skipped entirely.
        if (this.machineUploads == null) {
            byteBuffer.put((byte)0);
        }
        else {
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
