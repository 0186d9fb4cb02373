/*
 * Carries an optional EntryBatch and delivers it to an AclListener through onAcl when dispatched.
 * toBytes writes a presence byte, 0 for null and 1 otherwise, then the batch. The ByteBuffer
 * constructor reads that byte and calls EntryBatch.read only when it is non-zero.
 */
package R;

import app.wire.EntryBatch;
import message.ProtocolMessage;
import search.api.AclListener;

import java.nio.ByteBuffer;

public class SearchUsersByMessengerIdsAnswer extends ProtocolMessage {

    private EntryBatch searchResult;

    public SearchUsersByMessengerIdsAnswer(final EntryBatch searchResult) {
        this.searchResult = searchResult;
    }

    /**
     * The target must implement AclListener or the cast throws ClassCastException; a null batch is
     * passed on unchanged.
     */
    @Override
    public void dispatch(Object result) {
        ((AclListener) result).onAcl(searchResult);
    }

    @Override
    public byte getType() {
        return 17;
    }

    public SearchUsersByMessengerIdsAnswer(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        if ((buffer.get() == 0)) {
            this.searchResult = null;
        } else {
            this.searchResult = EntryBatch.read(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if ((this.searchResult == null)) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.searchResult.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String str = super.toString();
        str = str + "\t\tsearchusersbymessengeridssearchanswer0: " + this.searchResult + "\n";
        return str;
    }
}
