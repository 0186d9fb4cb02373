/*
 * Message carrying one optional PublicStats, encoded after the ProtocolMessage fields as a
 * presence byte followed by the stats' own bytes, and decoded in the same order. dispatch hands
 * the stats to an ElementListener.
 */
package R;

import app.publicdata.PublicStats;
import message.ProtocolMessage;
import search.api.ElementListener;

import java.nio.ByteBuffer;

public class TopScoreArchiveAnswer extends ProtocolMessage {
    private PublicStats topScoreArchive;

    public TopScoreArchiveAnswer(PublicStats topScoreArchive) {
        this.topScoreArchive = topScoreArchive;
    }

    /**
     * The cast throws ClassCastException unless the listener implements ElementListener; null
     * stats are forwarded unchanged.
     */
    @Override
    public void dispatch(Object listener) {
        ((ElementListener) listener).onElement(topScoreArchive);
    }

    @Override
    public byte getType() {
        return (byte) 29;
    }

    /**
     * Constructor used for deserialization
     *
     * @param buffer The buffer to read from
     */
    public TopScoreArchiveAnswer(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        // A 0 byte yields null stats; any other value makes PublicStats.readStats read them from
        // the bytes that follow.
        if (buffer.get() == 0) {
            this.topScoreArchive = null;
        } else {
            this.topScoreArchive = PublicStats.readStats(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (this.topScoreArchive == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.topScoreArchive.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String str = super.toString();
        str += "\t\t" + "topscorearchiveanswer0: " + this.topScoreArchive + "\n";
        return str;
    }
}
