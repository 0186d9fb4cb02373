/*
 * Reply message of type 12 holding a size, an offset, a ratio and two signature markers around
 * them. The value constructor clones the given signature once and uses that same clone as both
 * start and end marker. The body encodes the start signature behind a presence byte, then ratio,
 * size and offset, then the end signature behind its own presence byte, and the buffer constructor
 * reads in that same order. notifyHashRange only stores a HashKeyListMessage in a field that
 * toBytes does not write.
 */
package keymessages;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;

import app.quota.RangeHashKeysListener;

import java.nio.ByteBuffer;

public class HashKeyedFragmentMessage extends BaseMessage implements RangeHashKeysListener {

    private long size;
    private long offset;
    private double ratio;
    private AbstractSignedMessage startSignature;
    private AbstractSignedMessage endSignature;
    private HashKeyListMessage keyList;

    public HashKeyedFragmentMessage(long size, long offset, double ratio, AbstractSignedMessage signature) {
        this.size = size;
        this.offset = offset;
        this.ratio = ratio;
        // clone is called on the argument, so a null signature throws NullPointerException here.
        this.startSignature = signature.clone();
        this.endSignature = this.startSignature;
    }

    @Override
    public byte getType() {
        return 12;
    }

    /**
     * RangeHashKeysListener callback; each call replaces the previously stored list.
     */
    public void notifyHashRange(HashKey[] hashKeys, long hashOffset, ElementKey[] elementKeys) {
        this.keyList = new HashKeyListMessage(hashKeys, hashOffset, elementKeys);
    }

    @Override
    public PartitioningKey getResult() {
        // Always throws NotPossibleException; this message offers no partitioning key result.
        throw new NotPossibleException();
    }

    public HashKeyedFragmentMessage(ByteBuffer bb) {
        super(bb);
        assert bb != null;

        // read first signature
        byte ok = bb.get();
        if (ok == 0) {
           this.startSignature = null;
        } else {
           this.startSignature = AbstractSignedMessage.readMessage(bb);
        }


        // Wire order is ratio, size, offset, unlike the constructor's size, offset, ratio order.
        this.ratio = BufferCodec.readDouble(bb);
        this.size = BufferCodec.readLong(bb);
        this.offset = BufferCodec.readLong(bb);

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
        super.toBytes(bb);
        assert bb != null;

        // first signature
        if (this.startSignature == null) {
            bb.put((byte) 0);
        } else {
            bb.put((byte) 1);
            this.startSignature.toBytes(bb);
        }

        // Must match the read order in the buffer constructor, or every later field is decoded
        // from the wrong bytes.
        BufferCodec.putDouble(this.ratio, bb);
        BufferCodec.putLong(this.size, bb);
        BufferCodec.putLong(this.offset, bb);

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
       s += "\t\tdouble3: "+this.ratio+"\n";
       s += "\t\tlong1: "+this.size+"\n";
       s += "\t\tlong2: "+this.offset+"\n";
       s += "\t\tzzzSignatureEndMarker: "+this.endSignature+"\n";
       return s;
    }

}
