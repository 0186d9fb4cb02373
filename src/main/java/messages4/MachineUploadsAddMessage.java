/*
 * Type 31 message carrying an optional UploadsMessage; dispatch hands it to the receiver's
 * onHashFound, so the receiver must be a HashFoundListener. The uploads object is written with its
 * own toBytes after a presence byte and is read back through the shared serialization manager.
 */
package messages4;

import app.protocol.messages3.UploadsMessage;
import com.lanladex.domain.content.remote.contentserver.HashFoundListener;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class MachineUploadsAddMessage extends ProtocolMessage {
    private UploadsMessage uploads;

    @Override
    public void dispatch(Object obj) {
        ((HashFoundListener)obj).onHashFound(uploads);
    }

    public MachineUploadsAddMessage(UploadsMessage msg) {
        uploads = msg;
    }

    @Override
    public byte getType() {
        return 31;
    }

    public MachineUploadsAddMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;

        byte notNull0 = buffer.get();
        if (notNull0 == 0) {
            uploads = null;
        } else {
            // The serialization manager decides which object to build from the bytes; the cast
            // fails if that object is not an UploadsMessage.
            this.uploads = (UploadsMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;

        if (uploads == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.uploads.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String retval = super.toString();

        retval += "\t\tmachineuploads0: " + uploads + '\n';

        return retval;
    }

}
