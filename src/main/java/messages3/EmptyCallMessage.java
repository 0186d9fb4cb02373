/*
 * Message with no body beyond the ProtocolMessage header; its only effect is dispatching onConfirm
 * to a ConfirmListener. Decoding and encoding defer entirely to the superclass, so the layout is
 * just the header.
 */
package messages3;

import app.identity.rpc.ConfirmListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class EmptyCallMessage extends ProtocolMessage {

    
    public EmptyCallMessage() {
    }
    
    @Override
    public void dispatch(Object listener) {
        ((ConfirmListener)listener).onConfirm();
    }
    
    @Override
    public byte getType() {
        return 89;
    }

    public EmptyCallMessage(ByteBuffer buf) {
        super(buf);
        assert buf != null;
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
