/*
 * Bundles a transaction footprint, several optional payloads and two signature values for sending,
 * and later records a reply. Encoding writes the base message, then seven presence-flagged fields
 * in a fixed order: start signature, access proof, notification batch, footprint, key relations,
 * sealed key, end signature. The decoding constructor reads them back in exactly that order.
 * getResult partitions by the footprint, and onReply stores a wrapped reply in state, which is
 * neither encoded nor printed.
 */
package app.messages3;

import app.protocol.SignedMessage;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;

import java.nio.ByteBuffer;

public class CommitRequest extends BaseMessage implements app.rpc.command.ReplyCallback
{
	private app.transaction3.TransactionData commitFootprint;
	private app.access2.SealedKey memberInfo;
	private app.messages2.KeyRelationsMessage friendAffect;
	private app.messages2.NotificationBatchMessage actionAffect;
	private SignedMessage accessProof;
	private AbstractSignedMessage startSignature;
	private AbstractSignedMessage endSignature;
	private ApprovalRequestMessage state;


	public CommitRequest(app.transaction3.TransactionData commitFootprint, app.access2.SealedKey memberInfo, app.messages2.KeyRelationsMessage friendAffect, app.messages2.NotificationBatchMessage actionAffect, SignedMessage accessProof, AbstractSignedMessage startSignature)
	{
		this.commitFootprint = commitFootprint;
		this.memberInfo = memberInfo;
		this.friendAffect = friendAffect;
		this.actionAffect = actionAffect;
		this.accessProof = accessProof;
		// clone() is called unconditionally, so a null startSignature throws NullPointerException
		// here. The end signature then refers to that same cloned object rather than a second
		// copy.
		this.startSignature = startSignature.clone();
		this.endSignature = this.startSignature;
	}

	@Override
	public byte getType()
	{
		return 60;
	}

	/**
	 * Each call replaces any earlier reply, so only the latest identity element is kept.
	 */
	public void onReply(transaction3.IdentityRelationMessage identityelement)
	{
		this.state = new ApprovalRequestMessage(identityelement);
	}

	public app.transaction3.TransactionData getCommitFootprint()
	{
		return this.commitFootprint;
	}

	/**
	 * Builds a new key from the footprint on each call. If the footprint was decoded from a zero
	 * flag, it is null and is passed in as is.
	 */
	@Override
	public PartitioningKey getResult()
	{
		return new PartitioningKey(this.commitFootprint);
	}

	public CommitRequest(ByteBuffer buffer)
	{
		super(buffer);
		assert buffer != null;

		// A zero flag means the field was null when written; any other value means its encoded
		// form follows.
		byte flag = buffer.get();

		if (flag == 0)
		{
			this.startSignature = null;
		}
		else
		{
			// The start and end signatures are decoded independently, so the shared reference set
			// by the other constructor is not restored after a round trip.
			this.startSignature = AbstractSignedMessage.readMessage(buffer);
		}

		flag = buffer.get();

		if (flag == 0)
		{
			this.accessProof = null;
		}
		else
		{
			this.accessProof = (SignedMessage)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
		}

		flag = buffer.get();

		if (flag == 0)
		{
			this.actionAffect = null;
		}
		else
		{
			this.actionAffect = (app.messages2.NotificationBatchMessage)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
		}

		flag = buffer.get();

		if (flag == 0)
		{
			this.commitFootprint = null;
		}
		else
		{
			// The footprint and the sealed key use their own static readers. The proof and the
			// message payloads go through the shared serialization manager and are cast, so a
			// payload of another type fails with ClassCastException.
			this.commitFootprint = app.transaction3.TransactionData.fromBuffer(buffer);
		}

		flag = buffer.get();

		if (flag == 0)
		{
			this.friendAffect = null;
		}
		else
		{
			this.friendAffect = (app.messages2.KeyRelationsMessage)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
		}

		flag = buffer.get();

		if (flag == 0)
		{
			this.memberInfo = null;
		}
		else
		{
			this.memberInfo = app.access2.SealedKey.readFrom(buffer);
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

		// This order must mirror the decoding constructor. It follows the alphabetical order of
		// the toString labels, with the two signature markers first and last.
		if (this.startSignature == null)
		{
			buffer.put((byte)0);
		}
		else
		{
			buffer.put((byte)1);
			this.startSignature.toBytes(buffer);
		}

		if (this.accessProof == null)
		{
			buffer.put((byte)0);
		}
		else
		{
			buffer.put((byte)1);
			this.accessProof.toBytes(buffer);
		}

		if (this.actionAffect == null)
		{
			buffer.put((byte)0);
		}
		else
		{
			buffer.put((byte)1);
			this.actionAffect.toBytes(buffer);
		}

		if (this.commitFootprint == null)
		{
			buffer.put((byte)0);
		}
		else
		{
			buffer.put((byte)1);
			this.commitFootprint.toBytes(buffer);
		}

		if (this.friendAffect == null)
		{
			buffer.put((byte)0);
		}
		else
		{
			buffer.put((byte)1);
			this.friendAffect.toBytes(buffer);
		}

		if (this.memberInfo == null)
		{
			buffer.put((byte)0);
		}
		else
		{
			buffer.put((byte)1);
			this.memberInfo.toBytes(buffer);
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
		str = str + "\t\taccessproof5: " + this.accessProof + "\n";
		str = str + "\t\tactionaffect4: " + this.actionAffect + "\n";
		str = str + "\t\tcommitfootprint1: " + this.commitFootprint + "\n";
		str = str + "\t\tfriendaffect3: " + this.friendAffect + "\n";
		str = str + "\t\tmemberinfo2: " + this.memberInfo + "\n";
		str = str + "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";

		return str;
	}
}
