package messages5;

import message.ProtocolMessage;
import receivers.ResetReceiver;

import java.nio.ByteBuffer;

/**
 * Has no payload of its own. Only the base-class fields are read and written.
 */
public class ResetMessage extends ProtocolMessage
{
	public ResetMessage()
	{
	}

	/**
	 * Calls the receiver's no-argument initHandler. JobOwnerHashMessage answers by building a new
	 * ResetMessage.
	 */
	@Override
	public void dispatch(Object chain)
	{
		((ResetReceiver)chain).initHandler();
	}
	@Override
	public byte getType()
	{
		return 7;
	}



	/**
	 * Construct an object of this class from ByteBuffer
	 * @param buffer
	 */
	public ResetMessage(ByteBuffer buffer)
	{
		super(buffer);
		assert buffer!=null;

	}

	/**
	 * Serialize object into ByteBuffer
	 * @param buffer
	 */
	@Override
	public void toBytes(ByteBuffer buffer)
	{
		super.toBytes(buffer);
		assert buffer!=null;

	}


	@Override
	public String toString()
	{
		String retVal="";
		retVal=super.toString();

		return retVal;
	}

}
