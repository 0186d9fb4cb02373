/*
 * Carries one optional RootDescriptor as a reply with type code 3 and hands it to a
 * SearchResultCallback on dispatch. The buffer constructor and toBytes share one layout after the
 * base header: a presence byte, then the descriptor only when that byte is nonzero.
 */
package net.search.answer;

import message.ProtocolMessage;
import metadata.RootDescriptor;
import app.search.SearchResultCallback;

import java.nio.ByteBuffer;

public class SearchAnswerOne extends ProtocolMessage {
    private RootDescriptor answerPayload;
    
    public SearchAnswerOne(RootDescriptor answerPayload) {
        this.answerPayload = answerPayload;
    }
    
    /**
     * Casts without a check, so a callback of any other type fails with ClassCastException.
     */
    @Override
    public void dispatch(Object callback) {
        ((SearchResultCallback) callback).onSearchResult(answerPayload);
    }
    
    @Override
    public byte getType() {
        return 3;
    }
    
    public SearchAnswerOne(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        // Any nonzero byte counts as present, though toBytes only ever writes 1.
        if (buffer.get() == 0) {
            answerPayload = null;
        } else {
            answerPayload = RootDescriptor.readRoot(buffer);
        }
    }
    
    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        // A null payload becomes the single byte 0, which the reader turns back into null.
        if (answerPayload == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            answerPayload.toBytes(buffer);
        }
        
    }
    
    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\tsearchanswer0: " + answerPayload + "\n";
        return result;
    }
}
