/*
 * Packs a transaction footprint, optional pending changes and an access proof between signature
 * markers, is partitioned by the footprint, and records a link result. The wire form is the base
 * message, then five presence-flagged fields: start signature, access proof, footprint, pending
 * changes, end signature. The decoding constructor reads them in the same order. onLinked wraps
 * the identity element in an ApprovalGrant kept in state, which is not encoded or printed.
 */
package app.messages3;

import app.protocol.SignedMessage;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;

import java.nio.ByteBuffer;

public class TransactionRequest extends BaseMessage implements app.rpc.command.LinkCallback
{
	private app.transaction3.TransactionData commitFootprint;
	private transaction3.PendingChangesMessage transactionAffects;
	private SignedMessage accessProof;
	private AbstractSignedMessage startSignature;
	private AbstractSignedMessage endSignature;
	private ApprovalGrant state;


	public TransactionRequest(app.transaction3.TransactionData commitFootprint, transaction3.PendingChangesMessage transactionAffects, SignedMessage accessProof, AbstractSignedMessage startSignature)
	{
		this.commitFootprint = commitFootprint;
		this.transactionAffects = transactionAffects;
		this.accessProof = accessProof;
		// A null startSignature throws NullPointerException here. The end signature is set to that
		// same clone, so before encoding both markers are one object and it is written twice.
		this.startSignature = startSignature.clone();
		this.endSignature = this.startSignature;
	}

	@Override
	public byte getType()
	{
		return 76;
	}

	public void onLinked(transaction3.IdentityRelationMessage identityelement)
	{
		this.state = new ApprovalGrant(identityelement);
	}

	public app.transaction3.TransactionData getCommitFootprint()
	{
		return this.commitFootprint;
	}

	@Override
	public PartitioningKey getResult()
	{
		// The partition key comes from the footprint alone; the access proof and the pending
		// changes do not affect it.
		return new PartitioningKey(this.commitFootprint);
	}

	public TransactionRequest(ByteBuffer buffer)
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
			this.accessProof = null;
		}
		else
		{
			// Payloads read through the serialization manager are cast to the expected type, so a
			// stream holding another type fails with ClassCastException.
			this.accessProof = (SignedMessage)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
		}

		flag = buffer.get();

		if (flag == 0)
		{
			this.commitFootprint = null;
		}
		else
		{
			// The footprint uses its own static reader, matching its own toBytes on the write
			// side.
			this.commitFootprint = app.transaction3.TransactionData.fromBuffer(buffer);
		}

		flag = buffer.get();

		if (flag == 0)
		{
			this.transactionAffects = null;
		}
		else
		{
			this.transactionAffects = (transaction3.PendingChangesMessage)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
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

		// Field order must match the decoding constructor and the toString label order; inserting
		// or moving a field breaks decoding of everything after it.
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

		if (this.commitFootprint == null)
		{
			buffer.put((byte)0);
		}
		else
		{
			buffer.put((byte)1);
			this.commitFootprint.toBytes(buffer);
		}

		if (this.transactionAffects == null)
		{
			buffer.put((byte)0);
		}
		else
		{
			buffer.put((byte)1);
			this.transactionAffects.toBytes(buffer);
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
		str = str + "\t\taccessproof3: " + this.accessProof + "\n";
		str = str + "\t\tcommitfootprint1: " + this.commitFootprint + "\n";
		str = str + "\t\ttransactionaffects2: " + this.transactionAffects + "\n";
		str = str + "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";

		return str;
	}
}
