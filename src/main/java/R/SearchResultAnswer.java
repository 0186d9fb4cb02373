/*
 * Message with the same payload and wire layout as SearchAnswer2: an optional RootDescriptor
 * behind a presence byte. Only the type byte, 11, and the listener interface, OwnerListener,
 * differ.
 */
package R;

import message.ProtocolMessage;
import metadata.RootDescriptor;
import search.api.OwnerListener;

import java.nio.ByteBuffer;

public class SearchResultAnswer extends ProtocolMessage {
    private RootDescriptor searchResult;

    public SearchResultAnswer(RootDescriptor searchResult) {
        this.searchResult = searchResult;
    }

    /**
     * The cast throws ClassCastException unless the listener is an OwnerListener; a null result is
     * still delivered.
     */
    @Override
    public void dispatch(Object listener) {
        ((OwnerListener) listener).onOwner(searchResult);
    }

    @Override
    public byte getType() {
        return (byte) 11;
    }

    /**
     * Constructor used for deserialization
     *
     * @param buffer The buffer to read from
     */
    public SearchResultAnswer(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        // A 0 byte yields null; otherwise RootDescriptor.readRoot reads the descriptor from the
        // bytes that follow.
        if (buffer.get() == 0) {
            this.searchResult = null;
        } else {
            this.searchResult = RootDescriptor.readRoot(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (this.searchResult == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.searchResult.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String str = super.toString();
        str += "\t\t" + "searchanswer0: " + this.searchResult + "\n";
        return str;
    }
}
