/*
 * Carries an optional array of ElementKeys and delivers it to a HashListener on dispatch. The
 * encoding is the ProtocolMessage header, a presence byte, then a count followed by each key in
 * order; decoding reads the same sequence back. A null array and an empty array differ on the
 * wire: null writes only a 0 flag, while empty writes 1 and a count of 0.
 */
package messages3;

import app.identity.rpc.HashListener;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import message.ProtocolMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ElementKeyArrayMessage extends ProtocolMessage {

    private ElementKey[]           elementKeys;

    
    public ElementKeyArrayMessage(ElementKey[] elementKeys) {
        this.elementKeys = elementKeys;
    }
    
    @Override
    public void dispatch(Object listener) {
        ((HashListener)listener).onHashes(this.elementKeys);
    }
    
    @Override
    public byte getType() {
        return 77;
    }

    public ElementKeyArrayMessage(ByteBuffer buf) {
        super(buf);
        assert buf != null;
        if (buf.get() != 0) {
            int elementKeysssize = BufferCodec.readCompactInt(buf);
            // The count is bounded by the bytes remaining, so a corrupt count cannot force a huge
            // array allocation; for example, a count of 1000 with 40 bytes left throws.
            if (elementKeysssize < 0 || elementKeysssize > buf.remaining()) {
                throw new BufferUnderflowException();
            }
            this.elementKeys = new ElementKey[elementKeysssize];
            
            for (int j = 0; j < elementKeysssize; ++j) {
                this.elementKeys[j] = ElementKey.createFromData(buf);
            }
        } else {
            this.elementKeys = null;
        }
    }
    
    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (this.elementKeys != null) {
            buffer.put((byte) 1);
            BufferCodec.putVarInt(this.elementKeys.length, buffer);
            // Each element is written with no per-element null flag, so every key must be
            // non-null.
            for (ElementKey key: this.elementKeys) { 
                key.toBytes(buffer);
            }
        } else {
            buffer.put((byte) 0);
        }
    }
    
    @Override
    public String toString() {
        String result = super.toString();
        if (this.elementKeys != null) {
            result += "\t\tElementKey[" + this.elementKeys.length + "]:\n";
            for (ElementKey key: this.elementKeys) {
                result += "\t\t\tvar2: " + key + "\n";
            }
        }
        return result;
    }

}
