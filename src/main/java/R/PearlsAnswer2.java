/*
 * Message carrying one optional PageBlock, encoded after the ProtocolMessage fields as a presence
 * byte plus the block's own bytes. dispatch passes it to a MetaListener.
 */
package R;

import pages.PageBlock;
import message.ProtocolMessage;
import search.api.MetaListener;

import java.nio.ByteBuffer;

public class PearlsAnswer2 extends ProtocolMessage {
    private PageBlock pearls;

    public PearlsAnswer2(PageBlock pearls) {
        this.pearls = pearls;
    }

    /**
     * The listener must be a MetaListener or the cast throws ClassCastException; a null block is
     * delivered as null.
     */
    @Override
    public void dispatch(Object listener) {
        ((MetaListener) listener).onMeta(pearls);
    }

    @Override
    public byte getType() {
        return (byte) 5;
    }

    /**
     * Constructor used for deserialization
     *
     * @param buffer The buffer to read from
     */
    public PearlsAnswer2(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        // A 0 byte yields a null block; any other value makes PageBlock.deserialize read the block
        // that follows.
        if (buffer.get() == 0) {
            this.pearls = null;
        } else {
            this.pearls = PageBlock.deserialize(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (this.pearls == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.pearls.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String str = super.toString();
        str += "\t\t" + "pearlsanswer0: " + this.pearls + "\n";
        return str;
    }
}
