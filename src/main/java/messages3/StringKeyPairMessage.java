/*
 * Message holding one optional string, encoded after the AbstractMessage header as a presence byte
 * and, when present, a UTF-16 string. onMoved keeps an ElementKeyPairMessage built from its two
 * keys in a field that is never encoded, and getPartitioningKey always throws
 * NotPossibleException.
 */
package messages3;

import app.identity.rpc.MoveListener;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class StringKeyPairMessage extends AbstractMessage implements MoveListener {

    private String           text;

    
    private ElementKeyPairMessage keyPair;
    @Override
    public byte getType() {
        return 10;
    }
    
    /**
     * Each call replaces keyPair with a new pair made from key and key2 in that order.
     */
    public void onMoved(ElementKey key, ElementKey key2) {
        this.keyPair = new ElementKeyPairMessage(key, key2);
    }
    
    @Override
    public PartitioningKey getPartitioningKey() {
        throw new NotPossibleException();
    }

    /**
     * Stores the string for sending; a null name is allowed and encodes as a single 0 byte.
     */
    public StringKeyPairMessage(String name) {
        this.text = name;
    }
    
    public StringKeyPairMessage(ByteBuffer buf) {
        super(buf);
        assert buf != null;
        if (buf.get() == 0) {
            this.text = null;
        } else {
            this.text = BufferCodec.readUtf16String(buf);
        }
    }
    
    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (this.text == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            BufferCodec.writeUtf16String(this.text, buffer);
        }
    }
    
    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\tstring1: " + this.text + "\n";
        return result;
    }

}
