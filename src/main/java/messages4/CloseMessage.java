/*
 * Type 11 message with no fields beyond the base message; dispatching it calls onConnected on the
 * receiver, which must implement ContentCompletionListener or the cast fails.
 */
package messages4;

import com.lanladex.domain.content.remote.contentserver.ContentCompletionListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class CloseMessage extends ProtocolMessage {

    @Override
    public void dispatch(Object obj) {
        ((ContentCompletionListener)obj).onConnected();
    }

    public CloseMessage() {

    }

    @Override
    public byte getType() {
        return 11;
    }

    /**
     * Nothing is read past the base fields, which matches the empty toBytes.
     */
    public CloseMessage(ByteBuffer buffer) {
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
