/*
 * Type-99 protocol message with no payload beyond the ProtocolMessage part; dispatch casts the
 * proxy to CancelListener and calls onCancel, throwing ClassCastException for any other proxy
 * type.
 */
package messages3;

import app.identity.rpc.CancelListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class RunMessage extends ProtocolMessage {
    public RunMessage() {
    }

    @Override
    public void dispatch(Object proxy) {
        ((CancelListener) proxy).onCancel();
    }

    @Override
    public byte getType() {
        return 99;
    }

    public RunMessage(ByteBuffer in) {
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
