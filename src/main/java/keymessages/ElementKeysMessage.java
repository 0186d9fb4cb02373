/*
 * Wraps an optional array of element keys as message type 3 and hands it to a FileKeysListener on
 * dispatch. On the wire the body is one presence byte, then, when present, a compact key count
 * followed by each key's own encoding. A null array is sent as the single byte 0 and read back as
 * null, while an empty array keeps its zero count and comes back empty.
 */
package keymessages;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;

import app.quota.FileKeysListener;
import message.ProtocolMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ElementKeysMessage extends ProtocolMessage {

    private ElementKey[] elementKeys;

    public ElementKeysMessage(ElementKey[] elementkeys) {
        this.elementKeys = elementkeys;
    }

    @Override
    public void dispatch(Object listener) {
        FileKeysListener l = (FileKeysListener) listener;
        l.notifyFileKeys(this.elementKeys);
    }

    @Override
    public byte getType() {
        return 3;
    }

    public ElementKeysMessage(ByteBuffer bb) {
        super(bb);
        assert bb != null;

        byte ok = bb.get();
        if (ok != 0) {
            // checkCount throws BufferUnderflowException for a negative count or one above the
            // remaining bytes, before any allocation.
            int numberOfKeys = checkCount(BufferCodec.readCompactInt(bb), bb);
            this.elementKeys = new ElementKey[numberOfKeys];
            for (int i=0; i<numberOfKeys; i++) {
                this.elementKeys[i] = ElementKey.createFromData(bb);
            }
        } else {
            this.elementKeys = null;
        }

    }

    private static int checkCount(int count, ByteBuffer bb) {
        if (count < 0 || count > bb.remaining()) {
            throw new BufferUnderflowException();
        }
        return count;
    }

    @Override
    public void toBytes(ByteBuffer bb){
        super.toBytes(bb);
        assert bb != null;

        if (this.elementKeys != null) {
            bb.put((byte) 1);
            // Written with putVarInt and read back with readCompactInt; the two must stay a
            // matching pair.
            BufferCodec.putVarInt(this.elementKeys.length, bb);
            for (ElementKey nextElementKey: this.elementKeys) {
                nextElementKey.toBytes(bb);
            }
        } else {
            bb.put((byte) 0);
        }
    }

    @Override
    public String toString() {
        String s = super.toString();
        if (elementKeys != null) {
            s+= "\t\tElementKey["+this.elementKeys.length+"]:\n";
            for (ElementKey key : this.elementKeys) {
                s += "\t\t\tvar2: "+key+"\n";
            }
        }
        return s;
    }

}
