/*
 * A message with no payload of its own: its bytes are only what the base message reads and writes,
 * and dispatching it calls onReady on a ReadyCallback.
 */
package app.messages3;

import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class ClearMessage extends ProtocolMessage
{
	public ClearMessage()
	{
	}

	@Override
	public void dispatch(Object obj)
	{
		((app.rpc.command.ReadyCallback)obj).onReady();
	}

	@Override
	public byte getType()
	{
		return 1;
	}

	public ClearMessage(ByteBuffer buffer)
	{
		super(buffer);
		assert buffer != null;
	}

	@Override
	public void toBytes(ByteBuffer buffer)
	{
		super.toBytes(buffer);
		assert buffer != null;
	}

	@Override
	public String toString()
	{
		return super.toString();
	}
}
