/*
 * Message carrying one optional PublicHeaderBlock, written after the ProtocolMessage fields as a
 * presence byte followed by the block's encoding. dispatch forwards it to an ElementBatchListener.
 */
package R;

import app.publicdata.PublicHeaderBlock;
import message.ProtocolMessage;
import search.api.ElementBatchListener;

import java.nio.ByteBuffer;

public class TopScoreAnswer extends ProtocolMessage {
    private PublicHeaderBlock topScore;

    public TopScoreAnswer(PublicHeaderBlock topScore) {
        this.topScore = topScore;
    }

    /**
     * The cast throws ClassCastException for any listener that is not an ElementBatchListener; a
     * null block is delivered as null.
     */
    @Override
    public void dispatch(Object listener) {
        ((ElementBatchListener) listener).onElementBatch(topScore);
    }

    @Override
    public byte getType() {
        return (byte) 39;
    }

    /**
     * Constructor used for deserialization
     *
     * @param buffer The buffer to read from
     */
    public TopScoreAnswer(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        // 0 means absent; any other value makes PublicHeaderBlock.readHeader read the block that
        // follows.
        if (buffer.get() == 0) {
            this.topScore = null;
        } else {
            this.topScore = PublicHeaderBlock.readHeader(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (this.topScore == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.topScore.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String str = super.toString();
        str += "\t\t" + "topscoreanswer0: " + this.topScore + "\n";
        return str;
    }
}
