/*
 * Message type 7 carrying an array of hash keys, a long kept in number, and an array of element
 * keys, delivered to a HashKeysListener by dispatch. Both arrays are optional and each is framed
 * by a presence byte, a compact count and the encoded items. The body writes element keys first,
 * then hash keys, then the long, which is not the constructor's argument order; the buffer
 * constructor reads in the body order.
 */
package keymessages;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;

import app.quota.HashKeysListener;
import message.ProtocolMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class HashKeysMessage extends ProtocolMessage {

    private HashKey[] hashKeys;
    private long number;
    private ElementKey[] elementKeys;

    public HashKeysMessage(HashKey[] hashkeys, long hashoffset, ElementKey[] elementkeys) {
        this.hashKeys = hashkeys;
        // Holds the value passed as hashoffset; it is sent last and given back unchanged to the
        // listener.
        this.number = hashoffset;
        this.elementKeys = elementkeys;
    }

    @Override
    public void dispatch(Object listener) {
        HashKeysListener l = (HashKeysListener) listener;
        l.notifyHashKeys(this.hashKeys, this.number, this.elementKeys);
    }

    @Override
    public byte getType() {
        return 7;
    }

    public HashKeysMessage(ByteBuffer bb) {
        super(bb);
        assert bb != null;

        byte ok = bb.get();
        if (ok != 0) {
            // A count that is negative or larger than the bytes remaining raises
            // BufferUnderflowException before the array is allocated.
            int numberOfElementKeys = checkCount(BufferCodec.readCompactInt(bb), bb);
            this.elementKeys = new ElementKey[numberOfElementKeys];
            for (int i=0; i<numberOfElementKeys; i++) {
                this.elementKeys[i] = ElementKey.createFromData(bb);
            }
        } else {
            this.elementKeys = null;
        }

        ok = bb.get();
        if (ok != 0) {
            // Hash keys follow the element keys; swapping these two blocks here or in toBytes
            // alone would misread every later byte.
            int numberOfHashKeys = checkCount(BufferCodec.readCompactInt(bb), bb);
            this.hashKeys = new HashKey[numberOfHashKeys];
            for (int i=0; i<numberOfHashKeys; i++) {
                this.hashKeys[i] = HashKey.createFromData(bb);
            }
        } else {
            this.hashKeys = null;
        }

        this.number = BufferCodec.readLong(bb);

    }

    /**
     * Bounds a decoded count by the bytes still in the buffer: for example, a count of 5 with 3
     * bytes left throws.
     */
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
            BufferCodec.putVarInt(this.elementKeys.length, bb);
            for (ElementKey nextElementKey: this.elementKeys) {
                nextElementKey.toBytes(bb);
            }
        } else {
            bb.put((byte) 0);
        }

        if (this.hashKeys != null) {
            bb.put((byte) 1);
            BufferCodec.putVarInt(this.hashKeys.length, bb);
            for (HashKey nextHashKey: this.hashKeys) {
                nextHashKey.toBytes(bb);
            }
        } else {
            bb.put((byte) 0);
        }


        BufferCodec.putLong(this.number, bb);
    }

    @Override
    public String toString() {
        String s = super.toString();
        if (elementKeys != null) {
            s += "\t\tElementKey["+this.elementKeys.length+"]:\n";
            for (ElementKey elementKey : this.elementKeys) {
                s += "\t\t\tvar4: "+elementKey+"\n";
            }
        }
        if (hashKeys != null) {
            s += "\t\tHashKey["+this.hashKeys.length+"]:\n";
            for (HashKey hashKey : this.hashKeys) {
                s += "\t\t\tvar5: "+hashKey+"\n";
            }
        }
        s += "\t\tlong1: "+this.number+"\n";
        return s;
    }


}
