/*
 * Type-109 protocol message with no fields: its byte form is only the ProtocolMessage part, and
 * dispatching it calls onClose on the proxy, which must be a CloseListener.
 */
package messages3;

import app.identity.rpc.CloseListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class ResetMessage2 extends ProtocolMessage {
    public ResetMessage2() {
    }

    @Override
    public void dispatch(Object proxy) {
        ((CloseListener) proxy).onClose();
    }

    @Override
    public byte getType() {
        return 109;
    }

    public ResetMessage2(ByteBuffer in) {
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
