/*
 * Holds an optional ElementKey and an optional int array and converts them to and from a
 * ByteBuffer after the superclass's part, the key first and the array second, each behind a 0 or 1
 * presence byte. As an UpdateNotificationCallback it replaces actionList on every onUpdates call,
 * and getPartitioningKey always throws NotPossibleException.
 */
package app.protocol.messages2;

import app.notifications.UpdateNotificationCallback;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.notifications.data.Action;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * An element key behind a presence byte, then an optional int array. The action list set through
 * onUpdates is wrapped in an ActionListRequestD but is neither serialized nor printed.
 */
public class ElementKeyIntArrayMessage extends NotificationMessage implements UpdateNotificationCallback
{
	private ElementKey elementKey;
	private int[] ints;
	private ActionListRequestD actionList;

	/**
	 * Both arguments are stored by reference and may be null; null is written as a single 0 byte.
	 */
	public ElementKeyIntArrayMessage(ElementKey elementkey, int[] ints)
	{
		this.elementKey = elementkey;
		this.ints = ints;
	}

	@Override
	public byte getType()
	{
		return 0x12;
	}

	public void onUpdates(Action[] actions)
	{
		// Each call replaces the previous wrapper, and the actions array is held by reference, not
		// copied.
		actionList = new ActionListRequestD(actions);
	}

	@Override
	public PartitioningKey getPartitioningKey()
	{
		throw new NotPossibleException();
	}

	public ElementKeyIntArrayMessage(ByteBuffer inputBuffer)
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

		// handling int[] ints

		if (inputBuffer.get() != 0)
		{
			final int size = BufferCodec.readCompactInt(inputBuffer);
			// A count of 3 with only 2 bytes left throws BufferUnderflowException before the int
			// array is allocated; negative counts fail the same way.
			if (size < 0 || size > inputBuffer.remaining())
				throw new BufferUnderflowException();
			this.ints = new int[size];
			for (int i = 0; i < size; i++)
			{
				// Ints are read one by one in the order toBytes writes them with putInt.
				this.ints[i] = BufferCodec.readIntValue(inputBuffer);
			}
		}
		else
			this.ints = null;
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

		// handling int[] ints

		if (this.ints != null)
		{
			outputBuffer.put((byte)1);
			// An empty array is written as 1 and a count of 0, so it decodes back as empty rather
			// than null.
			BufferCodec.putVarInt(this.ints.length, outputBuffer);

			for (final int anInt : ints)
				BufferCodec.putInt(anInt, outputBuffer);
		}
		else
			outputBuffer.put((byte)0);
	}

	public String toString()
	{
		String ret = super.toString();

		// handling ElementKey elementKey

		ret += "\t\t" + "elementkey1" + ": " + elementKey + "\n";

		// handling int[] ints

		if (this.ints != null)
		{
			ret += "\t\t" + "int" + "[" + ints.length + "]:\n";

			for (final int anInt : ints)
				ret += "\t\t\t" + "var2: " + anInt + "\n";
		}

		return ret;
	}
}
