/*
 * Body-less signal that calls onSync on a SyncListener when dispatched. The decoding constructor
 * and toBytes both handle only the ProtocolMessage header, so nothing follows it on the wire.
 */
package messages3;

import app.identity.rpc.SyncListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class EmptyNotifyMessage extends ProtocolMessage {

    
    public EmptyNotifyMessage() {
    }
    
    @Override
    public void dispatch(Object listener) {
        ((SyncListener)listener).onSync();
    }
    
    @Override
    public byte getType() {
        return 35;
    }

    public EmptyNotifyMessage(ByteBuffer buf) {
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
