/*
 * Carries two optional element keys and is partitioned by the first. The wire form is the base
 * message followed by each key behind a presence byte, read back in the same order. onProgress
 * wraps a position into index, which is not encoded or printed.
 */
package app.messages3;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;

import java.nio.ByteBuffer;

public class IndexedElementReference extends BaseMessage implements app.rpc.command.ProgressCallback
{
	private ElementKey key;
	private ElementKey secondKey;
	private IntMessage index;


	@Override
	public byte getType()
	{
		return 74;
	}

	/**
	 * A later call overwrites the earlier position.
	 */
	public void onProgress(int position)
	{
		this.index = new IntMessage(position);
	}

	@Override
	public PartitioningKey getResult()
	{
		return new PartitioningKey(this.key);
	}

	public IndexedElementReference(ByteBuffer buffer)
	{
		super(buffer);
		assert buffer != null;

		// Keys use ElementKey's own reader rather than the shared serialization manager.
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

		if (flag == 0)
		{
			this.secondKey = null;
		}
		else
		{
			this.secondKey = ElementKey.createFromData(buffer);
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

		if (this.secondKey == null)
		{
			buffer.put((byte)0);
		}
		else
		{
			buffer.put((byte)1);
			this.secondKey.toBytes(buffer);
		}

	}

	@Override
	public String toString()
	{
		String str = super.toString();

		str = str + "\t\telementkey1: " + this.key + "\n";
		str = str + "\t\telementkey2: " + this.secondKey + "\n";

		return str;
	}
}
