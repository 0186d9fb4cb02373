/*
 * Message carrying one optional FixedBlockSet, written after the ProtocolMessage fields as a
 * presence byte followed by the set's own encoding. dispatch delivers the set, possibly null, to a
 * KeyResultListener.
 */
package R;

import blocks.FixedBlockSet;
import message.ProtocolMessage;
import search.api.KeyResultListener;

import java.nio.ByteBuffer;

public class MostRecentAnswer extends ProtocolMessage {
    private FixedBlockSet mostRecent;

    public MostRecentAnswer(FixedBlockSet mostRecent) {
        this.mostRecent = mostRecent;
    }

    /**
     * The cast throws ClassCastException for any other listener type; a null payload is passed on
     * unchanged.
     */
    @Override
    public void dispatch(Object listener) {
        ((KeyResultListener) listener).onKeyResult(mostRecent);
    }

    @Override
    public byte getType() {
        return (byte) 41;
    }

    /**
     * Constructor used for deserialization
     *
     * @param buffer The buffer to read from
     */
    public MostRecentAnswer(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        // 0 means no set was written; any other value makes FixedBlockSet.fromBuffer read it from
        // the bytes that follow.
        if (buffer.get() == 0) {
            this.mostRecent = null;
        } else {
            this.mostRecent = FixedBlockSet.fromBuffer(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (this.mostRecent == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.mostRecent.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String str = super.toString();
        str += "\t\t" + "mostrecentanswer0: " + this.mostRecent + "\n";
        return str;
    }
}
