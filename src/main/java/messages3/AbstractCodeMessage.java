/*
 * Carries one optional AccountMessage between peers and hands it to a NotifyListener. The
 * ByteBuffer constructor and toBytes mirror each other: the superclass header comes first, then a
 * presence byte (0 for null, otherwise the value follows). Dispatch casts the listener, so a
 * listener of another type raises ClassCastException.
 */
package messages3;

import app.identity.rpc.NotifyListener;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import message.ProtocolMessage;
import protocol.messages.AccountMessage;

import java.nio.ByteBuffer;

public class AbstractCodeMessage extends ProtocolMessage {

    private AccountMessage  abstractCode;

    
    public AbstractCodeMessage(AccountMessage abstractCode) {
        this.abstractCode = abstractCode;
    }
    
    @Override
    public void dispatch(Object listener) {
        ((NotifyListener)listener).onNotify(this.abstractCode);
    }
    
    @Override
    public byte getType() {
        return 119;
    }

    public AbstractCodeMessage(ByteBuffer buf) {
        super(buf);
        assert buf != null;
        // Any non-zero flag means a value follows; toBytes writes 1.
        if (buf.get() == 0) {
            this.abstractCode = null;
        } else {
            // The shared serialization manager decodes the payload, and the result is cast, so a
            // different stored type fails with ClassCastException.
            this.abstractCode = (AccountMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buf);
        }
    }
    
    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (this.abstractCode == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.abstractCode.toBytes(buffer);
        }
    }
    
    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\tabstractcode0: " + this.abstractCode + "\n";
        return result;
    }

}
