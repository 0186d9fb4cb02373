/*
 * Message carrying one optional RootDescriptor, encoded after the ProtocolMessage fields as a
 * presence byte plus the descriptor's bytes. dispatch forwards it to a HistoryListener.
 */
package R;

import message.ProtocolMessage;
import metadata.RootDescriptor;
import search.api.HistoryListener;

import java.nio.ByteBuffer;

public class SearchAnswer2 extends ProtocolMessage {
    private RootDescriptor searchResult;

    public SearchAnswer2(RootDescriptor searchResult) {
        this.searchResult = searchResult;
    }

    /**
     * The cast fails with ClassCastException for any listener that is not a HistoryListener; a
     * null descriptor is passed through.
     */
    @Override
    public void dispatch(Object listener) {
        ((HistoryListener) listener).onHistory(searchResult);
    }

    @Override
    public byte getType() {
        return (byte) 19;
    }

    /**
     * Constructor used for deserialization
     *
     * @param buffer The buffer to read from
     */
    public SearchAnswer2(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        // 0 leaves the result null; any other value makes RootDescriptor.readRoot read the
        // descriptor that follows.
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
