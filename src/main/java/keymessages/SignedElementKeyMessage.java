/*
 * Reply message of type 10 that carries one element key between a start and an end signature. The
 * value constructor clones the given signature once and stores the same clone as both markers. The
 * body writes the start signature, the key and the end signature, each behind a presence byte that
 * is 1 when present and 0 when null, and the buffer constructor reads them back in that order.
 * notifyKeys keeps received keys in a field that is not serialized.
 */
package keymessages;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;

import app.quota.KeysListener;

import java.nio.ByteBuffer;

public class SignedElementKeyMessage extends BaseMessage implements KeysListener {

    private ElementKey elementKey;
    private AbstractSignedMessage startSignature;
    private AbstractSignedMessage endSignature;
    private ElementKeyListMessage elementKeys;

    public SignedElementKeyMessage(ElementKey key, AbstractSignedMessage signature) {
       this.elementKey = key;
       // clone is called on the argument, so a null signature throws NullPointerException here.
       this.startSignature = signature.clone();
       this.endSignature = this.startSignature;
    }

    @Override
    public byte getType() {
        return 10;
    }

    /**
     * KeysListener callback; each call replaces the stored ElementKeyListMessage.
     */
    public void notifyKeys(ElementKey[] elementkeys) {
        this.elementKeys = new ElementKeyListMessage(elementkeys);
    }

    @Override
    public PartitioningKey getResult() {
        // Always throws NotPossibleException.
        throw new NotPossibleException();
    }


    public SignedElementKeyMessage(ByteBuffer bb) {
        super(bb);
        assert bb != null;

        // read first signature
        byte ok = bb.get();
        if (ok == 0) {
           this.startSignature = null;
        } else {
           this.startSignature = AbstractSignedMessage.readMessage(bb);
        }

        // read element key
        ok = bb.get();
        if (ok == 0) {
            this.elementKey = null;
        } else {
           this.elementKey = ElementKey.createFromData(bb);
        }

        // read second signature
        ok = bb.get();
        if (ok == 0) {
           this.endSignature = null;
        } else {
           this.endSignature = AbstractSignedMessage.readMessage(bb);
        }

    }

    @Override
    public void toBytes(ByteBuffer bb) {
        // The ReplyMessage part is written first, so the buffer constructor's super(bb) must
        // consume exactly those bytes before the first presence flag is read.
        super.toBytes(bb);
        assert bb != null;

        // first signature
        if (this.startSignature == null) {
            bb.put((byte) 0);
        } else {
            bb.put((byte) 1);
            this.startSignature.toBytes(bb);
        }

        // element key
        if (this.elementKey == null) {
            bb.put((byte) 0);
        } else {
            bb.put((byte) 1);
            this.elementKey.toBytes(bb);
        }

        // second signature
        if (this.endSignature == null) {
            bb.put((byte) 0);
        } else {
            bb.put((byte) 1);
            this.endSignature.toBytes(bb);
        }
    }


    @Override
    public String toString() {
       String s = super.toString();
       s += "\t\taaaSignatureStartMarker: "+this.startSignature+"\n";
       s += "\t\telementkey1: "+this.elementKey+"\n";
       s += "\t\tzzzSignatureEndMarker: "+this.endSignature+"\n";
       return s;
    }

}
