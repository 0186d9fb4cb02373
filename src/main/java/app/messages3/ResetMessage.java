/*
 * A payload-free message: only the base message is encoded. dispatch calls onDrained on a
 * DrainCallback, which ElementLinkPair implements by storing a new ResetMessage.
 */
package app.messages3;

import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class ResetMessage extends ProtocolMessage
{
	public ResetMessage()
	{
	}

	@Override
	public void dispatch(Object obj)
	{
		((app.rpc.command.DrainCallback)obj).onDrained();
	}

	@Override
	public byte getType()
	{
		return 19;
	}

	public ResetMessage(ByteBuffer buffer)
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
