/*
 * Carries one optional identity-relation value across the wire and hands it to a quota callback.
 * After whatever the base message writes, the value is encoded as a presence byte and, when
 * present, its own bytes. dispatch passes the stored value to onQuotaChanged, and that value may
 * be null.
 */
package app.messages3;

import com.lanladex.common.persistence.serialization.ObjectSerializer;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class ApprovalNotice extends ProtocolMessage
{
	private transaction3.IdentityRelationMessage approval;

	public ApprovalNotice(transaction3.IdentityRelationMessage identityElement)
	{
		this.approval = identityElement;
	}

	@Override
	public void dispatch(Object obj)
	{
		((app.rpc.command.QuotaCallback)obj).onQuotaChanged(this.approval);
	}

	@Override
	public byte getType()
	{
		return 53;
	}

	public ApprovalNotice(ByteBuffer buffer)
	{
		super(buffer);
		assert buffer != null;

		// Any nonzero flag means a value follows, but toBytes only ever writes 0 or 1.
		byte flag = buffer.get();

		if (flag == 0)
		{
			this.approval = null;
		}
		else
		{
			this.approval = (transaction3.IdentityRelationMessage)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
		}

	}

	@Override
	public void toBytes(ByteBuffer buffer)
	{
		super.toBytes(buffer);
		assert buffer != null;

		if (this.approval == null)
		{
			buffer.put((byte)0);
		}
		else
		{
			buffer.put((byte)1);
			this.approval.toBytes(buffer);
		}

	}

	@Override
	public String toString()
	{
		String str = super.toString();

		str = str + "\t\tapproval0: " + this.approval + "\n";

		return str;
	}
}
