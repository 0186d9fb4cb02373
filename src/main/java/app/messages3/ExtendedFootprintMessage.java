/*
 * Holds a commit footprint with key relations, a notification batch, an access proof, a sealed key
 * and a pair of signatures as message type 58, and routes by a partitioning key built from the
 * footprint. Seven optional fields are written and read in a fixed order, each behind a presence
 * byte. The signature comes first, signatureEnd comes last, and the rest sit in between. Only the
 * buffer constructor is declared, so instances come from decoding. As a LogoutCallback, it records
 * a ResetSessionMessage that is kept in memory only.
 */
package app.messages3;

import app.access2.SealedKey;
import app.messages2.KeyRelationsMessage;
import app.messages2.NotificationBatchMessage;
import app.protocol.SignedMessage;
import app.rpc.command.LogoutCallback;
import app.transaction3.TransactionData;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;

import java.nio.ByteBuffer;

public class ExtendedFootprintMessage extends BaseMessage implements LogoutCallback {

	private TransactionData commitFootprint;
	private SealedKey memberInfo;
	private KeyRelationsMessage friendAffect;
	private NotificationBatchMessage actionAffect;
	private SignedMessage accessProof;
	private AbstractSignedMessage signature;
	private AbstractSignedMessage signatureEnd;
	/**
	 * Set only by onLogout. It is not serialized or printed, so a decoded instance holds null here
	 * until onLogout runs.
	 */
	private ResetSessionMessage resetSession;
	
	@Override
	public byte getType() {
		return 58;
	}

	public void onLogout() {
		resetSession = new ResetSessionMessage();
	}
	
	@Override
	public PartitioningKey getPartitioningKey() {
		return new PartitioningKey(commitFootprint);
	}

	public ExtendedFootprintMessage(ByteBuffer buffer) {
		super(buffer);
		assert (buffer != null);
		// The reading order must match toBytes exactly. Each step first takes a presence byte and
		// then that field's bytes, so swapping two steps on one side misreads every later field.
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
			memberInfo = null;
		} else {
			memberInfo = SealedKey.readFrom(buffer);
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
		// With every field null, the body after the parent header is exactly seven zero bytes, one
		// per field.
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
		if (memberInfo == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			memberInfo.toBytes(buffer);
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
		// Lines are printed in wire order. The aaa and zzz prefixes label the opening and closing
		// signatures.
		result = result + "\t\taaaSignatureStartMarker: " + this.signature + "\n";
		result = result + "\t\taccessproof5: " + this.accessProof + "\n";
		result = result + "\t\tactionaffect4: " + this.actionAffect + "\n";
		result = result + "\t\tcommitfootprint1: " + this.commitFootprint + "\n";
		result = result + "\t\tfriendaffect3: " + this.friendAffect + "\n";
		result = result + "\t\tmemberinfo2: " + this.memberInfo + "\n";
		result = result + "\t\tzzzSignatureEndMarker: " + this.signatureEnd + "\n";
		return result;
	}
}
