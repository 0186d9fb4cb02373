/*
 * Carries an integer count and an optional text payload, and converts them to and from a
 * ByteBuffer. On dispatch it hands both to a SessionListener's onSession. The count is always
 * written, and the payload follows a 0/1 presence byte.
 */
package messages3;

import account.TextPayload;
import app.identity.rpc.SessionListener;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class InvitationMessage extends ProtocolMessage {

    private int count;
    private TextPayload invitationCode;

    public InvitationMessage(int count, TextPayload invitationCode) {
        this.count = count;
        this.invitationCode = invitationCode;
    }

    @Override
    public void dispatch(Object r) {
        // The receiver must be a SessionListener; any other object makes the cast throw
        // ClassCastException.
        SessionListener rpcResult = (SessionListener) r;
        rpcResult.onSession(count, invitationCode);
    }

    @Override
    public byte getType() {
        return 51;
    }

    public InvitationMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        count = BufferCodec.readIntValue(buffer);
        if (buffer.get() == 0) {
            invitationCode = null;
        } else {
            // The payload is read back through the shared serialization manager rather than a
            // TextPayload method, then cast to TextPayload. So invitationCode.toBytes must produce
            // bytes that readFrom accepts.
            invitationCode = (TextPayload) ObjectSerializer.INSTANCE
                    .getSerializationManager().readFrom(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        BufferCodec.putInt(count, buffer);
        if (invitationCode == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            invitationCode.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String buffer = super.toString();
        buffer += "\t\tint0: " + count + "\n";
        buffer += "\t\tinvitationcode1: " + invitationCode + "\n";
        return buffer;
    }
}
