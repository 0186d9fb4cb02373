/*
 * Type-41 protocol message with no fields: serializing it writes only the ProtocolMessage part,
 * and dispatch calls onShutdown on a proxy that must implement ShutdownListener.
 */
package messages3;

import app.identity.rpc.ShutdownListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class TriggerMessage extends ProtocolMessage {
    public TriggerMessage() {
    }

    /**
     * Any other proxy type causes a ClassCastException.
     */
    @Override
    public void dispatch(Object proxy) {
        ((ShutdownListener) proxy).onShutdown();
    }

    @Override
    public byte getType() {
        return 41;
    }

    public TriggerMessage(ByteBuffer in) {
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
