package app.protocol.messages2;

import app.notifications.DeletionNotificationCallback;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.notifications.data.Action;

import java.nio.ByteBuffer;

/**
 * An element key behind a presence byte, then an int. The action list set through onDeletions is
 * neither serialized nor printed.
 */
public class ElementKeyIntMessage extends NotificationMessage implements DeletionNotificationCallback
{
	private ElementKey elementKey;
	private int int2;
	private ActionListMessage actionList;
	public byte getType()
	{
		return 0x14;
	}

	/**
	 * Each call replaces any list set earlier.
	 */
	public void onDeletions(Action[] actions)
	{
		actionList = new ActionListMessage(actions);
	}

	/**
	 * This message has no partitioning key, so every call throws NotPossibleException.
	 */
	@Override
	public PartitioningKey getPartitioningKey()
	{
		throw new NotPossibleException();
	}

	public ElementKeyIntMessage(ByteBuffer inputBuffer)
	{
		super(inputBuffer);
		assert(inputBuffer != null);
		// handling ElementKey elementKey

		if (inputBuffer.get() == 0)
			this.elementKey = null;
		else
		{
			this.elementKey = ElementKey.createFromData(inputBuffer);
		}

		// handling int int2

		{
			this.int2 = BufferCodec.readIntValue(inputBuffer);
		}
	}

	@Override
	public void toBytes(ByteBuffer outputBuffer)
	{
		super.toBytes(outputBuffer);
		assert(outputBuffer != null);

		// handling ElementKey elementKey

		if (this.elementKey == null)
			outputBuffer.put((byte)0);
		else
		{
			outputBuffer.put((byte)1);
			elementKey.toBytes(outputBuffer);
		}

		// handling int int2

		BufferCodec.putInt(int2, outputBuffer);

	}

	public String toString()
	{
		String ret = super.toString();

		// handling ElementKey elementKey

		ret += "\t\t" + "elementkey1" + ": " + elementKey + "\n";

		// handling int int2

		ret += "\t\t" + "int2" + ": " + int2 + "\n";



		return ret;
	}
}
