/*
 * Message carrying one optional SevenElementBundle, written after the ProtocolMessage fields as a
 * presence byte followed by the bundle's own encoding. dispatch passes it to a RevisionListener.
 */
package R;

import app.sync.packets.SevenElementBundle;
import message.ProtocolMessage;
import search.api.RevisionListener;

import java.nio.ByteBuffer;

public class SpamAnswer extends ProtocolMessage {
    private SevenElementBundle spamInfo;

    public SpamAnswer(SevenElementBundle spamInfo) {
        this.spamInfo = spamInfo;
    }

    /**
     * The cast throws ClassCastException for a listener that is not a RevisionListener; a null
     * bundle is forwarded unchanged.
     */
    @Override
    public void dispatch(Object listener) {
        ((RevisionListener) listener).onRevision(spamInfo);
    }

    @Override
    public byte getType() {
        return (byte) 23;
    }

    /**
     * Constructor used for deserialization
     *
     * @param buffer The buffer to read from
     */
    public SpamAnswer(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        // 0 means nothing was written; any other value makes SevenElementBundle.parse read the
        // bundle that follows.
        if (buffer.get() == 0) {
            this.spamInfo = null;
        } else {
            this.spamInfo = SevenElementBundle.parse(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (this.spamInfo == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.spamInfo.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String str = super.toString();
        str += "\t\t" + "spamanswer0: " + this.spamInfo + "\n";
        return str;
    }
}
