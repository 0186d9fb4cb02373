/*
 * Abstract layer between ReplyMessage and this package's reply messages; both constructors and
 * toBytes only forward to ReplyMessage.
 */
package app.wire.message;

import message.ReplyMessage;

import java.nio.ByteBuffer;

public abstract class BaseMessage extends ReplyMessage
{
    public BaseMessage()
    {
        super();
    }

    public BaseMessage(ByteBuffer serializedMessage)
    {
        super(serializedMessage);
    }

    @Override
    public void toBytes(ByteBuffer buffer)
    {
        super.toBytes(buffer);
    }

}
