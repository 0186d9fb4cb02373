/*
 * Protocol message carrying two element keys, either of which may be null, and handing them to a
 * MoveListener as first and second. Values come either from the field constructor or from a
 * buffer. The buffer is decoded in exactly the order toBytes writes it: a presence byte and the
 * first key, then a presence byte and the second key.
 */
package messages3;

import com.lanladex.common.domain.ElementKey;
import app.identity.rpc.MoveListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class ElementKeyPairMessage extends ProtocolMessage {

    /*
     * The actual data is below.
     */

    private ElementKey firstKey;

    private ElementKey secondKey;

    public ElementKeyPairMessage(ElementKey firstKey, ElementKey secondKey) {
        super();
        this.firstKey = firstKey;
        this.secondKey = secondKey;            
    }
    
    /**
     * The cast throws ClassCastException for any service that is not a MoveListener. Arguments go
     * in field order, so swapping them changes which key the listener receives first.
     */
    @Override
    public void dispatch(Object service) {
        ((MoveListener)service).onMoved(firstKey, secondKey);
    }
    
    /*
     * The code below is boiler plate.
     */

    @Override
    public byte getType() {
        return 11;
    }

    public ElementKeyPairMessage(ByteBuffer data) {
        super(data);

        assert data != null;

        // A zero flag means null; any other value makes ElementKey read its own bytes. For
        // example, 0 then 1 followed by a key gives firstKey null and secondKey set.
        byte firstKeyPresent = data.get();
        if (firstKeyPresent == (byte) 0) {
            this.firstKey = null;
        } else {
            this.firstKey = ElementKey.createFromData(data);
        }
        byte secondKeyPresent = data.get();
        if (secondKeyPresent == (byte) 0) {
            this.secondKey = null;
        } else {
            this.secondKey = ElementKey.createFromData(data);
        }
    }

    @Override
    public void toBytes(ByteBuffer data) {
        super.toBytes(data);

        assert data != null;

        if (this.firstKey == null) {
            data.put((byte) 0);
        } else {
            data.put((byte) 1);
            this.firstKey.toBytes(data);
        }
        if (this.secondKey == null) {
            data.put((byte) 0);
        } else {
            data.put((byte) 1);
            this.secondKey.toBytes(data);
        }
    }

    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\telementkey0: " + this.firstKey + "\n";
        result += "\t\telementkey1: " + this.secondKey + "\n";
        return result;
    }

}
