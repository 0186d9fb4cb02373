/*
 * Abstract reply-message base that adds no fields; both constructors and toBytes only delegate to
 * ReplyMessage.
 */
package keymessages;

import message.ReplyMessage;

import java.nio.ByteBuffer;

public abstract class BaseMessage extends ReplyMessage {

    public BaseMessage() {
    }

    public BaseMessage(ByteBuffer bb) {
        super(bb);
    }

    @Override
    public void toBytes(ByteBuffer bb) {
        super.toBytes(bb);
    }

}
