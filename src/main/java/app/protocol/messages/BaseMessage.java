/*
 * Abstract reply message base that passes both construction paths and serialization unchanged to
 * ReplyMessage.
 */
package app.protocol.messages;

import message.ReplyMessage;

import java.nio.ByteBuffer;

public abstract class BaseMessage extends ReplyMessage
{

	public BaseMessage()
	{
		super();
	}

	public BaseMessage(
			ByteBuffer buffer)
	{
		super(buffer);
	}

	@Override
	public void toBytes(final ByteBuffer buffer)
	{
		super.toBytes(buffer);
	}
	
	

}
