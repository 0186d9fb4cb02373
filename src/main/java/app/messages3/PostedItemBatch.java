/*
 * Carries one element key and an optional array of folder entries, and is partitioned by the key.
 * After the base message come the key behind a presence byte, then another presence byte, a
 * variable-length count and each entry with no per-entry flag. onExpired stores a fresh
 * CloseMessage in state, which is not encoded or printed.
 */
package app.messages3;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PostedItemBatch extends BaseMessage implements app.rpc.command.ExpireCallback
{
	private ElementKey key;
	private app.element.FolderEntry[] items;
	private CloseMessage state;


	@Override
	public byte getType()
	{
		return 50;
	}

	public void onExpired()
	{
		this.state = new CloseMessage();
	}

	@Override
	public PartitioningKey getResult()
	{
		return new PartitioningKey(this.key);
	}

	public PostedItemBatch(ByteBuffer buffer)
	{
		super(buffer);
		assert buffer != null;

		byte flag = buffer.get();

		if (flag == 0)
		{
			this.key = null;
		}
		else
		{
			this.key = ElementKey.createFromData(buffer);
		}

		flag = buffer.get();

		if (flag != 0)
		{
			int recordCount = BufferCodec.readCompactInt(buffer);

			// Guards the allocation: a count below zero or above the remaining bytes throws
			// BufferUnderflowException, for example a count of 300 with 20 bytes left.
			if (recordCount < 0 || recordCount > buffer.remaining())
			{
				throw new BufferUnderflowException();
			}

			this.items = new app.element.FolderEntry[recordCount];

			for (int index = 0; index < recordCount; index++)
			{
				this.items[index] = app.element.FolderEntry.readEntry(buffer);
			}

		}
		else
		{
			this.items = null;
		}

	}

	@Override
	public void toBytes(ByteBuffer buffer)
	{
		super.toBytes(buffer);
		assert buffer != null;

		if (this.key == null)
		{
			buffer.put((byte)0);
		}
		else
		{
			buffer.put((byte)1);
			this.key.toBytes(buffer);
		}

		// A zero-length array still writes flag 1 and a count of 0, so it decodes as an empty
		// array rather than null.
		if (this.items != null)
		{
			buffer.put((byte)1);
			BufferCodec.putVarInt(this.items.length, buffer);
			app.element.FolderEntry[] arr = this.items;
			int len = arr.length;

			for (int i = 0; i < len; i++)
			{
				app.element.FolderEntry posteditemreference = arr[i];
				posteditemreference.toBytes(buffer);
			}

		}
		else
		{
			buffer.put((byte)0);
		}

	}

	@Override
	public String toString()
	{
		String str = super.toString();

		str = str + "\t\telementkey1: " + this.key + "\n";

		// A non-null array prints a header with its length and one line per entry; a null array
		// prints nothing.
		if (this.items != null)
		{
			str = str + "\t\tPostedItemReference[" + this.items.length + "]:\n";
			app.element.FolderEntry[] arr = this.items;
			int len = arr.length;

			for (int i = 0; i < len; i++)
			{
				app.element.FolderEntry posteditemreference = arr[i];
				str = str + "\t\t\tvar2: " + posteditemreference + "\n";
			}

		}

		return str;
	}
}
