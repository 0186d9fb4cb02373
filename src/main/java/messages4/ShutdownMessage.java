/*
 * Type 9 message with no fields of its own; dispatch calls onShutdown on the receiver, which must
 * be a ShutdownListener.
 */
package messages4;

import com.lanladex.domain.content.remote.contentserver.ShutdownListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class ShutdownMessage extends ProtocolMessage {

    public ShutdownMessage() {

    }

    @Override
    public void dispatch(Object obj) {
        ((ShutdownListener)obj).onShutdown();
    }

    @Override
    public byte getType() {
        return 9;
    }

    /**
     * The buffer constructor and toBytes handle only the base message fields, so the wire form is
     * the base header alone.
     */
    public ShutdownMessage(ByteBuffer buffer) {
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
        String retval = super.toString();

        return retval;
    }

}
