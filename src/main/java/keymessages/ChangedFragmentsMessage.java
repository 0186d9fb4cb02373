/*
 * Carries two optional fragment indexes, an optional array of element keys and a counter, encoded
 * into and decoded from a ByteBuffer after the part handled by ProtocolMessage. Each optional part
 * is preceded by a presence byte: 1 is written when present and 0 when null, and on reading any
 * nonzero byte counts as present. The buffer constructor must read the fields in exactly the order
 * toBytes writes them. dispatch hands the four values to a TransferListener.
 */
package keymessages;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;

import app.fragments.FragmentIndex;
import app.quota.TransferListener;
import message.ProtocolMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ChangedFragmentsMessage extends ProtocolMessage {

    private FragmentIndex fragmentList0;
    private FragmentIndex fragmentList1;
    private long counter;
    private ElementKey[] elementKeys;

    public ChangedFragmentsMessage(
    FragmentIndex fragmentList0,
    FragmentIndex fragmentList1,
    long counter,
    ElementKey[] elementkeys){

        this.fragmentList0 = fragmentList0;
        this.fragmentList1 = fragmentList1;
        this.counter = counter;
        this.elementKeys = elementkeys;
    }

    @Override
    public void dispatch(Object listener) {
        // The cast throws ClassCastException if the caller passes a listener that is not a
        // TransferListener.
        TransferListener l = (TransferListener) listener;
            l.notifyTransfer(this.fragmentList0, this.fragmentList1, this.counter, this.elementKeys);
    }

    @Override
    public byte getType() {
        // Type code 1, the value MessageFactory switches on to pick this class's buffer
        // constructor.
        return 1;
    }

    public ChangedFragmentsMessage(ByteBuffer bb) {
        super(bb);
        assert bb != null;

        byte ok = bb.get();
        if (ok == 0) {
           this.fragmentList0 = null;
        } else {
           this.fragmentList0 = FragmentIndex.read(bb);
        }

        ok = bb.get();
        if (ok == 0) {
           this.fragmentList1 = null;
        } else {
           this.fragmentList1 = FragmentIndex.read(bb);
        }

        ok = bb.get();
        if (ok != 0) {
            // The key count is a compact integer, checked against the bytes left before the array
            // is allocated.
            int numberOfKeys = checkCount(BufferCodec.readCompactInt(bb), bb);
            this.elementKeys = new ElementKey[numberOfKeys];
            for (int i=0; i<numberOfKeys; i++) {
                this.elementKeys[i] = ElementKey.createFromData(bb);
            }
        } else {
            this.elementKeys = null;
        }

        // The counter is read and written last, after the keys, although the constructor takes it
        // before them.
        this.counter = BufferCodec.readLong(bb);
    }

    /**
     * Rejects a negative count or one larger than bb.remaining(), so a corrupted count such as
     * 1000000 with 40 bytes left throws BufferUnderflowException instead of allocating a huge
     * array.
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

        if (this.fragmentList0 == null) {
            bb.put((byte) 0);
        } else {
            bb.put((byte) 1);
            this.fragmentList0.toBytes(bb);
        }

        if (this.fragmentList1 == null) {
            bb.put((byte) 0);
        } else {
            bb.put((byte) 1);
            this.fragmentList1.toBytes(bb);

        }
        if (this.elementKeys != null) {
            bb.put((byte) 1);
            BufferCodec.putVarInt(this.elementKeys.length, bb);
            for (ElementKey nextElementKey: this.elementKeys) {
                nextElementKey.toBytes(bb);
            }
        } else {
            bb.put((byte) 0);
        }

        BufferCodec.putLong(this.counter, bb);
    }

    @Override
    public String toString() {
        String s = super.toString();
        s += "\t\tchangedfragmentlist0: "+this.fragmentList0+"\n";
        s += "\t\tchangedfragmentlist1: "+this.fragmentList1+"\n";
        if (elementKeys != null) {
            s += "\t\tElementKey["+this.elementKeys.length+"]:\n";
            for (ElementKey key : this.elementKeys) {
                s += "\t\t\tvar2: "+key+"\n";
            }
        }
        s += "\t\tlong2: "+this.counter+"\n";
        return s;
    }

}
