/*
 * Type-47 protocol message with no payload of its own: its byte form is only what ProtocolMessage
 * reads and writes, and dispatch calls onDeleted on a DeletionListener.
 */
package messages3;

import app.identity.rpc.DeletionListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class IdMessage extends ProtocolMessage {
    public IdMessage() {
    }

    /**
     * Throws ClassCastException if proxy is not a DeletionListener.
     */
    @Override
    public void dispatch(Object proxy) {
        ((DeletionListener) proxy).onDeleted();
    }

    @Override
    public byte getType() {
        return 47;
    }

    public IdMessage(ByteBuffer in) {
        super(in);
        assert in != null;
    }

    @Override
    public void toBytes(ByteBuffer out) {
        super.toBytes(out);
        assert out != null;
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
