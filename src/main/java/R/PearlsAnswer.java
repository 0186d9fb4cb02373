/*
 * Carries an optional PageBlock and delivers it to a MetaUpdateListener, such as
 * FlaggedElementKeyAnswer, whose onMetaUpdate wraps it in a new PearlsAnswer. On the wire it is
 * one presence byte after the ProtocolMessage header, then the block when that byte is non-zero.
 */
package R;

import pages.PageBlock;
import message.ProtocolMessage;
import search.api.MetaUpdateListener;

import java.nio.ByteBuffer;

public class PearlsAnswer extends ProtocolMessage {

    private PageBlock pearls;

    public PearlsAnswer(PageBlock searchResult) {
        this.pearls = searchResult;
    }

    @Override
    public void dispatch(Object result) {
        ((MetaUpdateListener) result).onMetaUpdate(pearls);
    }

    @Override
    public byte getType() {
        return 37;
    }

    public PearlsAnswer(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        // Zero means no block; PageBlock.deserialize runs for any other byte value.
        if ((buffer.get() == 0)) {
            this.pearls = null;
        } else {
            this.pearls =PageBlock.deserialize(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if ((this.pearls == null)) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.pearls.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String str = super.toString();
        str = str + "\t\tpearlsanswer0: " + this.pearls + "\n";
        return str;
    }
}
