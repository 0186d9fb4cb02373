/*
 * Converts an optional Action array to and from a ByteBuffer and delivers it to
 * ItemNotificationCallback.onItems when dispatched. Decoding reads, after the superclass's part, a
 * presence byte and, if it is not 0, a count followed by that many actions, which is exactly what
 * toBytes writes.
 */
package app.protocol.messages2;

import app.notifications.ItemNotificationCallback;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.notifications.data.Action;
import message.ProtocolMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ActionListRequestC extends ProtocolMessage
{
	private Action[] actions;

	public ActionListRequestC(Action[] actions)
	{
		this.actions = actions;
	}

	@Override
	public void dispatch(Object callback)
	{
		((ItemNotificationCallback)callback).onItems(actions);
	}

	@Override
	public byte getType()
	{
		return 0x17;
	}
	
	public ActionListRequestC(ByteBuffer inputBuffer)
	{
		super(inputBuffer);
		assert(inputBuffer != null);
		// handling array Action

		if (inputBuffer.get() != 0)
		{
			final int size = BufferCodec.readCompactInt(inputBuffer);
			// A count of 3 with only 2 bytes left fails here with BufferUnderflowException, before
			// any array is allocated; negative counts fail the same way.
			if (size < 0 || size > inputBuffer.remaining())
				throw new BufferUnderflowException();
			this.actions = new Action[size];

			for (int counter = 0; counter < size; ++counter)
			{
				this.actions[counter] = Action.fromBytes(inputBuffer);
			}
		}
		else
			this.actions = null;
	}

	@Override
	public void toBytes(ByteBuffer outputBuffer)
	{
		super.toBytes(outputBuffer);
		assert(outputBuffer != null);

		// handling array Action

		if (this.actions != null)
		{
			outputBuffer.put((byte)1);
			BufferCodec.putVarInt(this.actions.length, outputBuffer);

			for (int i1 = 0; i1 < actions.length; ++i1)
			{
				final Action action = actions[i1];
				// A null element throws NullPointerException here, after the flag and the count
				// have already gone into the buffer.
				action.toBytes(outputBuffer);
			}
		}
		else
			outputBuffer.put((byte)0);
	}

	public String toString()
	{
		String ret = super.toString();

		// handling array Action

		if (this.actions != null)
		{
			ret += "\t\t" + "Action" + "[" + actions.length + "]:\n";

			for (Action action : actions)
				ret += "\t\t\t" + "var2: " + action + "\n";
		}

		return ret;
	}
}
