/*
 * A message with no fields of its own beyond the superclass part. Dispatching it calls onReset on
 * the listener.
 */
package messages3;

import app.identity.rpc.ResetListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class EmptyMessage extends ProtocolMessage {

    /**
     * The listener must be a ResetListener, otherwise the cast throws ClassCastException.
     */
    @Override
    public void dispatch(Object listener) {
        ((ResetListener) listener).onReset();
    }

    @Override
    public byte getType() {
        return 27;
    }

    public EmptyMessage() {
    }

    public EmptyMessage(ByteBuffer buffer) {

        super(buffer);
        assert (buffer != null);
    }

    @Override
    public void toBytes(ByteBuffer buffer) {

        super.toBytes(buffer);
        assert (buffer != null);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
