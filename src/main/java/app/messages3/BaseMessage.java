/*
 * Abstract parent for this package's reply messages; it adds no fields, and both constructors and
 * toBytes only delegate to ReplyMessage.
 */
package app.messages3;

import message.ReplyMessage;

import java.nio.ByteBuffer;

public abstract class BaseMessage extends ReplyMessage {

    public BaseMessage() {
        super();
    }

    public BaseMessage(ByteBuffer src) {
        super(src);
    }
    
    @Override
    public void toBytes(ByteBuffer dst) {
        super.toBytes(dst);
    }

}
