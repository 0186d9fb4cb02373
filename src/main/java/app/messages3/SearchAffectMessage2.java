/*
 * Holds a commit footprint with key relations, a notification batch, a further message from
 * app.messages2, an access proof and a signature pair as message type 54, routed by a partitioning
 * key built from the footprint. The seven fields are serialized in a fixed order, each behind a
 * presence byte, with signature first and signatureEnd last. Only the buffer constructor is
 * declared, so instances are created by decoding. As a RenameCallback, it wraps the passed data in
 * an ApprovalSubmit that stays in memory only.
 */
package app.messages3;

import transaction3.IdentityRelationMessage;
import app.messages2.KeyRelationsMessage;
import app.messages2.NotificationBatchMessage;
import app.protocol.SignedMessage;
import app.rpc.command.RenameCallback;
import app.transaction3.TransactionData;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;

import java.nio.ByteBuffer;

public class SearchAffectMessage2 extends BaseMessage implements RenameCallback {

	private TransactionData commitFootprint;
	private KeyRelationsMessage friendAffect;
	private NotificationBatchMessage actionAffect;
	/**
	 * Fully qualified because the simple name BaseMessage in this package resolves to this class's
	 * own superclass. This field holds the other type of that name.
	 */
	private app.messages2.BaseMessage searchAffect;
	private SignedMessage accessProof;
	private AbstractSignedMessage signature;
	private AbstractSignedMessage signatureEnd;
	/**
	 * Set only by onRenamed. It is neither serialized nor printed, so a decoded instance holds
	 * null here.
	 */
	private ApprovalSubmit target;
	
	@Override
	public byte getType() {
		return 54;
	}

	public void onRenamed(IdentityRelationMessage data) {
		target = new ApprovalSubmit(data);
	}
	
	@Override
	public PartitioningKey getPartitioningKey() {
		// If the footprint's presence byte was 0 when decoding, this key is built from null.
		return new PartitioningKey(commitFootprint);
	}

	public SearchAffectMessage2(ByteBuffer buffer) {
		super(buffer);
		assert (buffer != null);
		// Fields must be read in exactly the order toBytes writes them. The presence byte before
		// each one decides whether that field's bytes follow, so any mismatch shifts all later
		// reads.
		if (buffer.get() == 0) {
			signature = null;
		} else {
			signature = AbstractSignedMessage.readMessage(buffer);
		}
		if (buffer.get() == 0) {
			accessProof = null;
		} else {
			accessProof = ((SignedMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer));
		}
		if (buffer.get() == 0) {
			actionAffect = null;
		} else {
			actionAffect = ((NotificationBatchMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer));
		}
		if (buffer.get() == 0) {
			commitFootprint = null;
		} else {
			commitFootprint = TransactionData.fromBuffer(buffer);
		}
		if (buffer.get() == 0) {
			friendAffect = null;
		} else {
			friendAffect = ((KeyRelationsMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer));
		}
		if (buffer.get() == 0) {
			searchAffect = null;
		} else {
			searchAffect = ((app.messages2.BaseMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer));
		}
		if (buffer.get() == 0) {
			signatureEnd = null;
		} else {
			signatureEnd = AbstractSignedMessage.readMessage(buffer);
		}
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert (buffer != null);
		// With every field null, the body after the parent header is seven zero bytes.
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
		if (actionAffect == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			actionAffect.toBytes(buffer);
		}
		if (commitFootprint == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			commitFootprint.toBytes(buffer);
		}
		if (friendAffect == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			friendAffect.toBytes(buffer);
		}
		if (searchAffect == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			searchAffect.toBytes(buffer);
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
		String result = super.toString();
		result = result + "\t\taaaSignatureStartMarker: " + this.signature + "\n";
		result = result + "\t\taccessproof5: " + this.accessProof + "\n";
		result = result + "\t\tactionaffect3: " + this.actionAffect + "\n";
		result = result + "\t\tcommitfootprint1: " + this.commitFootprint + "\n";
		result = result + "\t\tfriendaffect2: " + this.friendAffect + "\n";
		result = result + "\t\tsearchaffect4: " + this.searchAffect + "\n";
		result = result + "\t\tzzzSignatureEndMarker: " + this.signatureEnd + "\n";
		return result;
	}
}
