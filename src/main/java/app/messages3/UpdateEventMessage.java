/*
 * Message of type 43 with no fields of its own; ProtocolMessage does all encoding and decoding,
 * and dispatch calls onUpdated on the receiver.
 */
package app.messages3;

import app.rpc.command.ElementCallback;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class UpdateEventMessage extends ProtocolMessage {
    
    public UpdateEventMessage() {
    }

    /**
     * Casting a receiver that is not an ElementCallback throws ClassCastException.
     */
    @Override
    public void dispatch(Object v) {
        ((ElementCallback) v).onUpdated();
    }
    
    @Override
    public byte getType() {
    	return 43;
    }

    public UpdateEventMessage(ByteBuffer src)  {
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
