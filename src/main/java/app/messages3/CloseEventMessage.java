/*
 * Message of type 15 with no payload of its own; ProtocolMessage does all encoding and decoding,
 * and dispatching it calls onAborted on the receiver.
 */
package app.messages3;

import app.rpc.command.AbortCallback;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class CloseEventMessage extends ProtocolMessage {
    
    public CloseEventMessage() {
    }

    /**
     * The receiver must be an AbortCallback, otherwise the cast throws ClassCastException.
     */
    @Override
    public void dispatch(Object v) {
        ((AbortCallback) v).onAborted();
    }
    
    @Override
    public byte getType() {
    	return 15;
    }

    public CloseEventMessage(ByteBuffer src)  {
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
