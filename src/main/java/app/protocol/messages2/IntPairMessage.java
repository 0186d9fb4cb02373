/*
 * Carries two ints, written and read in the order int0 then int1 after the superclass's part, and
 * passes them to SyncProgressCallback.onProgress when dispatched.
 */
package app.protocol.messages2;

import app.notifications.SyncProgressCallback;
import com.lanladex.common.tools.BufferCodec;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class IntPairMessage extends ProtocolMessage
{
	private int int0;
	private int int1;

	public IntPairMessage(int int0, int int1)
	{
		this.int0 = int0;
		this.int1 = int1;
	}

	/**
	 * The callback must be a SyncProgressCallback; any other type makes the cast throw
	 * ClassCastException.
	 */
	@Override
	public void dispatch(Object callback)
	{
		((SyncProgressCallback)callback).onProgress(int0, int1);
	}

	@Override
	public byte getType()
	{
		return 0x1;
	}
	
	public IntPairMessage(ByteBuffer inputBuffer)
	{
		super(inputBuffer);
		assert(inputBuffer != null);
		// handling int int0

		{
			// There is no presence byte here: both ints are always present, so the reader takes
			// exactly two values in the order toBytes writes them.
			this.int0 = BufferCodec.readIntValue(inputBuffer);
		}

		// handling int int1

		{
			this.int1 = BufferCodec.readIntValue(inputBuffer);
		}
	}

	@Override
	public void toBytes(ByteBuffer outputBuffer)
	{
		super.toBytes(outputBuffer);
		assert(outputBuffer != null);

		// handling int int0

		BufferCodec.putInt(int0, outputBuffer);

		// handling int int1

		BufferCodec.putInt(int1, outputBuffer);

	}

	public String toString()
	{
		String ret = super.toString();

		// handling int int0

		ret += "\t\t" + "int0" + ": " + int0 + "\n";

		// handling int int1

		ret += "\t\t" + "int1" + ": " + int1 + "\n";



		return ret;
	}
}
