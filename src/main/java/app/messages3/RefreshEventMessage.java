/*
 * Message of type 17 with no payload of its own, whose encoding is left entirely to
 * ProtocolMessage; dispatching it calls onHandled on the receiver.
 */
package app.messages3;

import app.rpc.command.HandleCallback;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class RefreshEventMessage extends ProtocolMessage {
    
    public RefreshEventMessage() {
    }

    /**
     * A receiver that is not a HandleCallback makes the cast throw ClassCastException.
     */
    @Override
    public void dispatch(Object v) {
        ((HandleCallback) v).onHandled();
    }
    
    @Override
    public byte getType() {
    	return 17;
    }

    public RefreshEventMessage(ByteBuffer src)  {
    	super(src);
    	assert src != null;
    }

	@Override
    public void toBytes(ByteBuffer dst) {
        super.toBytes(dst);
        assert dst != null;
    }
    
    @Override
    public String toString() {
        return super.toString();
    }

}
