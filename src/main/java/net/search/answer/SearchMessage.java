/*
 * Abstract base for the search replies; both constructors and toBytes just pass through to
 * ReplyMessage and add no fields of their own.
 */
package net.search.answer;

import message.ReplyMessage;

import java.nio.ByteBuffer;

public abstract class SearchMessage extends ReplyMessage {
    
    public SearchMessage() {
    }
    
    public SearchMessage(ByteBuffer buffer) {
        super(buffer);
    }
    
    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
    }
}
