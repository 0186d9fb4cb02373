/*
 * Wraps an optional IndexNode as a protocol message and hands it to a SizeUpdateListener on
 * dispatch. The first constructor stores a node for sending. The ByteBuffer constructor reads a
 * presence byte and, if it is non-zero, reads the node with IndexNode.readFrom, mirroring what
 * toBytes writes.
 */
package R;

import message.ProtocolMessage;
import search.api.SizeUpdateListener;
import storage.index.IndexNode;

import java.nio.ByteBuffer;

public class MostPopularTagsAnswer extends ProtocolMessage {

    private IndexNode tags;

    public MostPopularTagsAnswer(IndexNode x) {
        this.tags = x;
    }

    /**
     * Casts the target to SizeUpdateListener, so any other object causes a ClassCastException; a
     * null tags value is passed through as is.
     */
    @Override
    public void dispatch(Object result) {
        ((SizeUpdateListener) result).onSizeUpdate(tags);
    }

    @Override
    public byte getType() {
        return 1;
    }

    public MostPopularTagsAnswer(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        if ((buffer.get() == 0)) {
            this.tags = null;
        } else {
            this.tags = IndexNode.readFrom(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if ((this.tags == null)) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.tags.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String str = super.toString();
        str = str + "\t\tmostpopulartagsanswer0: " + this.tags + "\n";
        return str;
    }
}
