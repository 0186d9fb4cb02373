/*
 * Carries an optional RootDescriptor and delivers it to an AccessListener through onAccess when
 * dispatched. The encoding is a presence byte, 0 for null and 1 otherwise, followed by the
 * descriptor's own bytes, and the ByteBuffer constructor reads it back with
 * RootDescriptor.readRoot.
 */
package R;

import message.ProtocolMessage;
import metadata.RootDescriptor;
import search.api.AccessListener;

import java.nio.ByteBuffer;

public class SearchAnswer extends ProtocolMessage {

    private RootDescriptor answer;

    public SearchAnswer(RootDescriptor searchResult) {
        this.answer = searchResult;
    }

    /**
     * Casting to AccessListener means dispatch throws ClassCastException for targets that do not
     * implement it.
     */
    @Override
    public void dispatch(Object result) {
        ((AccessListener) result).onAccess(answer);
    }

    @Override
    public byte getType() {
        return 15;
    }

    public SearchAnswer(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        if ((buffer.get() == 0)) {
            this.answer = null;
        } else {
            this.answer = RootDescriptor.readRoot(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if ((this.answer == null)) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.answer.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String str = super.toString();
        str = str + "\t\tsearchanswer0: " + this.answer + "\n";
        return str;
    }
}
