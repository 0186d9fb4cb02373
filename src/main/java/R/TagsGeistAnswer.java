/*
 * Message carrying one optional Snapshot, encoded after the ProtocolMessage fields as a presence
 * byte plus the snapshot's own bytes. dispatch delivers it to a TimeListener.
 */
package R;

import app.records.Snapshot;
import message.ProtocolMessage;
import search.api.TimeListener;

import java.nio.ByteBuffer;

public class TagsGeistAnswer extends ProtocolMessage {
    private Snapshot tagsGeist;

    public TagsGeistAnswer(Snapshot tagsGeist) {
        this.tagsGeist = tagsGeist;
    }

    /**
     * The listener must implement TimeListener or the cast throws ClassCastException; a null
     * snapshot is passed through.
     */
    @Override
    public void dispatch(Object listener) {
        ((TimeListener) listener).onTime(tagsGeist);
    }

    @Override
    public byte getType() {
        return (byte) 25;
    }

    /**
     * Constructor used for deserialization
     *
     * @param buffer The buffer to read from
     */
    public TagsGeistAnswer(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        // A 0 byte leaves the snapshot null; any other value makes Snapshot.read read it from the
        // following bytes.
        if (buffer.get() == 0) {
            this.tagsGeist = null;
        } else {
            this.tagsGeist = Snapshot.read(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (this.tagsGeist == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.tagsGeist.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String str = super.toString();
        str += "\t\t" + "tagsgeistanswer0: " + this.tagsGeist + "\n";
        return str;
    }
}
