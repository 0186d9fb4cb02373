/*
 * Carries two element keys and an optional array of link entries between signature markers, and is
 * partitioned by the first key. Encoding and decoding use the same order: base message, start
 * signature, both keys, the link array, end signature. The array is written as a presence byte, a
 * variable-length count and then each entry, so a null array and an empty one stay distinct on the
 * wire. onHandled stores a fresh RefreshEventMessage in linkState, which is not encoded or
 * printed.
 */
package app.messages3;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class EncryptedLinkBatch extends BaseMessage implements app.rpc.command.HandleCallback
{
	private ElementKey key;
	private ElementKey secondKey;
	private app.element3.LinkEntry[] links;
	private AbstractSignedMessage startSignature;
	private AbstractSignedMessage endSignature;
	private RefreshEventMessage linkState;


	@Override
	public byte getType()
	{
		return 16;
	}

	public void onHandled()
	{
		this.linkState = new RefreshEventMessage();
	}

	@Override
	public PartitioningKey getResult()
	{
		return new PartitioningKey(this.key);
	}

	public EncryptedLinkBatch(ByteBuffer buffer)
	{
		super(buffer);
		assert buffer != null;

		byte flag = buffer.get();

		if (flag == 0)
		{
			this.startSignature = null;
		}
		else
		{
			this.startSignature = AbstractSignedMessage.readMessage(buffer);
		}

		flag = buffer.get();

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

		flag = buffer.get();

		// Here a nonzero flag selects the array branch: the reverse test of the other fields, but
		// with the same meaning.
		if (flag != 0)
		{
			int recordCount = BufferCodec.readCompactInt(buffer);

			// The count is checked before allocation, and a negative value or one above the bytes
			// left is rejected. For example, with 12 bytes remaining a count of 40 throws
			// BufferUnderflowException instead of sizing a 40-slot array.
			if (recordCount < 0 || recordCount > buffer.remaining())
			{
				throw new BufferUnderflowException();
			}

			this.links = new app.element3.LinkEntry[recordCount];

			for (int index = 0; index < recordCount; index++)
			{
				// Each entry is read straight after the previous one with no per-entry flag, so a
				// null element cannot be represented.
				this.links[index] = app.element3.LinkEntry.read(buffer);
			}

		}
		else
		{
			this.links = null;
		}

		flag = buffer.get();

		if (flag == 0)
		{
			this.endSignature = null;
		}
		else
		{
			this.endSignature = AbstractSignedMessage.readMessage(buffer);
		}

	}

	@Override
	public void toBytes(ByteBuffer buffer)
	{
		super.toBytes(buffer);
		assert buffer != null;

		if (this.startSignature == null)
		{
			buffer.put((byte)0);
		}
		else
		{
			buffer.put((byte)1);
			this.startSignature.toBytes(buffer);
		}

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

		if (this.links != null)
		{
			buffer.put((byte)1);
			BufferCodec.putVarInt(this.links.length, buffer);
			app.element3.LinkEntry[] arr = this.links;
			int len = arr.length;

			for (int i = 0; i < len; i++)
			{
				app.element3.LinkEntry singleencryptedlink = arr[i];
				// A null element in the array throws NullPointerException here, since entries
				// carry no presence byte.
				singleencryptedlink.toBytes(buffer);
			}

		}
		else
		{
			buffer.put((byte)0);
		}

		if (this.endSignature == null)
		{
			buffer.put((byte)0);
		}
		else
		{
			buffer.put((byte)1);
			this.endSignature.toBytes(buffer);
		}

	}

	@Override
	public String toString()
	{
		String str = super.toString();

		str = str + "\t\taaaSignatureStartMarker: " + this.startSignature + "\n";
		str = str + "\t\telementkey1: " + this.key + "\n";
		str = str + "\t\telementkey2: " + this.secondKey + "\n";

		if (this.links != null)
		{
			str = str + "\t\tSingleEncryptedLink[" + this.links.length + "]:\n";
			app.element3.LinkEntry[] arr = this.links;
			int len = arr.length;

			for (int i = 0; i < len; i++)
			{
				app.element3.LinkEntry singleencryptedlink = arr[i];
				str = str + "\t\t\tvar2: " + singleencryptedlink + "\n";
			}

		}

		str = str + "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";

		return str;
	}
}
