/*
 * Holds a hash key, element key, CacheEntry and signed access proof between a start and an end
 * signature, and partitions by the element key. Serialization writes, after the base fields,
 * signature, accessProof, elementKey, hashKey, syncId and signatureEnd, each behind a presence
 * byte; this differs from the constructor's argument order, and the buffer constructor reads in
 * the same wire order. onConflict wraps an incoming IdentityRelationMessage in an ApprovalMessage2
 * held in approval, which is not part of the serialized form.
 */
package app.messages3;

import app.cache3.CacheEntry;
import app.protocol.SignedMessage;
import app.rpc.command.ConflictCallback;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import transaction3.IdentityRelationMessage;

import java.nio.ByteBuffer;

public class SignedHashMessage extends BaseMessage implements ConflictCallback {

	private HashKey hashKey;

	private ElementKey elementKey;

	private CacheEntry syncId;

	private ApprovalMessage2 approval;

	private SignedMessage accessProof;
	private AbstractSignedMessage signature;

	private AbstractSignedMessage signatureEnd;

	/**
	 * signature is cloned, so it must be non-null; signatureEnd shares that clone, so a built
	 * message carries the same signature at start and end, while accessProof is stored as given.
	 */
	public SignedHashMessage(final HashKey hashKey, final ElementKey elementKey, final CacheEntry syncId,
		final SignedMessage accessProof, final AbstractSignedMessage signature) {
		this.hashKey = hashKey;
		this.elementKey = elementKey;
		this.syncId = syncId;
		this.accessProof = accessProof;
		this.signature = signature.clone();
		this.signatureEnd = this.signature;
	}

	@Override
	public byte getType() {
		return 34;
	}

	@Override
	public void onConflict(final IdentityRelationMessage conflict) {
		approval = new ApprovalMessage2(conflict);
	}

	/**
	 * Routing depends on elementKey alone; hashKey takes no part in it.
	 */
	@Override
	public /*@non_null*/PartitioningKey getResult() {
		return new PartitioningKey(elementKey);
	}

	/**
	 * Creates a new message from the given buffer. The message buffer is
	 * assumed to be not null.
	 * @param buffer the input buffer of the serialized message
	 */
	public SignedHashMessage(final ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		if (buffer.get() == 0) {
			signature = null;
		} else {
			signature = AbstractSignedMessage.readMessage(buffer);
		}

		if (buffer.get() == 0) {
			accessProof = null;
		} else {
			// The decoded object is cast, so anything other than a SignedMessage throws
			// ClassCastException; on the write side accessProof writes itself with its own
			// toBytes.
			accessProof = (SignedMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
		}

		if (buffer.get() == 0) {
			elementKey = null;
		} else {
			elementKey = ElementKey.createFromData(buffer);
		}

		if (buffer.get() == 0) {
			hashKey = null;
		} else {
			hashKey = HashKey.createFromData(buffer);
		}

		if (buffer.get() == 0) {
			syncId = null;
		} else {
			syncId = CacheEntry.fromBuffer(buffer);
		}

		// Read separately from the start signature, so after decoding the two may be different
		// objects.
		if (buffer.get() == 0) {
			signatureEnd = null;
		} else {
			signatureEnd = AbstractSignedMessage.readMessage(buffer);
		}
	}

	@Override
	public void toBytes(final ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;

		if (signature == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			signature.toBytes(buffer);
		}

		if (accessProof == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			accessProof.toBytes(buffer);
		}

		if (elementKey == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			elementKey.toBytes(buffer);
		}

		if (hashKey == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			hashKey.toBytes(buffer);
		}

		if (syncId == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			syncId.toBytes(buffer);
		}

		if (signatureEnd == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			signatureEnd.toBytes(buffer);
		}

	}

	@Override
	public String toString() {
		String ret = super.toString();

		ret += "\t\taaaSignatureStartMarker: " + signature + "\n";
		ret += "\t\taccessproof4: " + accessProof + "\n";
		ret += "\t\telementkey2: " + elementKey + "\n";
		ret += "\t\thashkey1: " + hashKey + "\n";
		ret += "\t\tsynchronizableid3: " + syncId + "\n";

		ret += "\t\tzzzSignatureEndMarker: " + signatureEnd + "\n";

		return ret;
	}

}
