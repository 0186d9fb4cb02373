/*
 * Carries two element keys, two link entries and a count between signature markers, and is
 * partitioned by the first key. It has only a decoding constructor. toBytes mirrors that
 * constructor, writing the base message, the start signature, both keys, the count, both links and
 * the end signature. As a DrainCallback, onDrained stores a fresh ResetMessage in state;
 * ResetMessage's own dispatch calls onDrained, and state is not encoded.
 */
package app.messages3;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class ElementLinkPair extends BaseMessage implements app.rpc.command.DrainCallback
{
	private ElementKey key;
	private ElementKey secondKey;
	private app.element3.LinkEntry linkA;
	private app.element3.LinkEntry linkB;
	/**
	 * Written with putInt and read with readIntValue with no presence byte, unlike every other
	 * field here.
	 */
	private int count;
	private AbstractSignedMessage startSignature;
	private AbstractSignedMessage endSignature;
	private ResetMessage state;


	@Override
	public byte getType()
	{
		return 18;
	}

	/**
	 * Repeated calls replace state each time.
	 */
	public void onDrained()
	{
		this.state = new ResetMessage();
	}

	@Override
	public PartitioningKey getResult()
	{
		// Only the first key is used. If it was decoded from a zero flag, it is null when passed
		// in.
		return new PartitioningKey(this.key);
	}

	public ElementLinkPair(ByteBuffer buffer)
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

		// No flag precedes the count; reading a flag here would shift every later field by one
		// byte.
		this.count = BufferCodec.readIntValue(buffer);
		flag = buffer.get();

		if (flag == 0)
		{
			this.linkA = null;
		}
		else
		{
			this.linkA = app.element3.LinkEntry.read(buffer);
		}

		flag = buffer.get();

		if (flag == 0)
		{
			this.linkB = null;
		}
		else
		{
			this.linkB = app.element3.LinkEntry.read(buffer);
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

		// Each nullable field is either a lone 0 byte or a 1 byte followed by its encoding; for
		// example, a null second key costs one byte.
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

		BufferCodec.putInt(this.count, buffer);

		if (this.linkA == null)
		{
			buffer.put((byte)0);
		}
		else
		{
			buffer.put((byte)1);
			this.linkA.toBytes(buffer);
		}

		if (this.linkB == null)
		{
			buffer.put((byte)0);
		}
		else
		{
			buffer.put((byte)1);
			this.linkB.toBytes(buffer);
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
		str = str + "\t\tint5: " + this.count + "\n";
		str = str + "\t\tsingleencryptedlink3: " + this.linkA + "\n";
		str = str + "\t\tsingleencryptedlink4: " + this.linkB + "\n";
		str = str + "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";

		return str;
	}
}
