/*
 * A message with no fields of its own. Dispatch calls onFlush on the receiver, which must be a
 * FlushListener, and its byte form is only what the superclass writes.
 */
package messages3;

import app.identity.rpc.FlushListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class FlushMessage extends ProtocolMessage {

    public FlushMessage() {
    }

    @Override
    public void dispatch(Object r) {
        ((FlushListener) r).onFlush();
    }

    @Override
    public byte getType() {
        return 17;
    }

    public FlushMessage(ByteBuffer buffer) {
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
