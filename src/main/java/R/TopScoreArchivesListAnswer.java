/*
 * Message carrying one optional TreeRoot, written after the ProtocolMessage fields as a presence
 * byte followed by the root's encoding. dispatch passes the root to a QuotaListener.
 */
package R;

import app.index.TreeRoot;
import message.ProtocolMessage;
import search.api.QuotaListener;

import java.nio.ByteBuffer;

public class TopScoreArchivesListAnswer extends ProtocolMessage {
    private TreeRoot archives;

    public TopScoreArchivesListAnswer(TreeRoot archives) {
        this.archives = archives;
    }

    /**
     * The cast throws ClassCastException for a listener that is not a QuotaListener; a null root
     * is delivered as is.
     */
    @Override
    public void dispatch(Object listener) {
        ((QuotaListener) listener).onQuota(archives);
    }

    @Override
    public byte getType() {
        return (byte) 31;
    }

    /**
     * Constructor used for deserialization
     *
     * @param buffer The buffer to read from
     */
    public TopScoreArchivesListAnswer(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        // 0 leaves the root null; any other value makes TreeRoot.readRoot read it from the
        // following bytes.
        if (buffer.get() == 0) {
            this.archives = null;
        } else {
            this.archives = TreeRoot.readRoot(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (this.archives == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.archives.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String str = super.toString();
        str += "\t\t" + "topscorearchiveslistanswer0: " + this.archives + "\n";
        return str;
    }
}
