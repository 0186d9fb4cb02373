/*
 * Message carrying one optional Bundle, written after the ProtocolMessage fields as a presence
 * byte followed by the bundle's bytes. dispatch hands the bundle to a TagListener.
 */
package R;

import app.model.Bundle;
import message.ProtocolMessage;
import search.api.TagListener;

import java.nio.ByteBuffer;

public class RelatedTagsAnswer extends ProtocolMessage {
    private Bundle relatedTags;

    public RelatedTagsAnswer(Bundle relatedTags) {
        this.relatedTags = relatedTags;
    }

    /**
     * The cast throws ClassCastException unless the listener implements TagListener; a null bundle
     * is forwarded as is.
     */
    @Override
    public void dispatch(Object listener) {
        ((TagListener) listener).onTag(relatedTags);
    }

    @Override
    public byte getType() {
        return (byte) 7;
    }

    /**
     * Constructor used for deserialization
     *
     * @param buffer The buffer to read from
     */
    public RelatedTagsAnswer(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        // A 0 byte means absent; otherwise Bundle.fromBytes reads the bundle from the following
        // bytes.
        if (buffer.get() == 0) {
            this.relatedTags = null;
        } else {
            this.relatedTags = Bundle.fromBytes(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (this.relatedTags == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.relatedTags.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String str = super.toString();
        str += "\t\t" + "relatedtagsanswer0: " + this.relatedTags + "\n";
        return str;
    }
}
