/*
 * A message with no fields of its own. Dispatch calls onMounted on the receiver, which must be a
 * MountListener, and its byte form is only what the superclass writes.
 */
package messages3;

import app.identity.rpc.MountListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class ResetMessage extends ProtocolMessage {

    public ResetMessage() {
    }

    @Override
    public void dispatch(Object r) {
        ((MountListener) r).onMounted();
    }

    @Override
    public byte getType() {
        return 103;
    }

    public ResetMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
