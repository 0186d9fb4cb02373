/*
 * Message type 48 carrying an element key, a cache entry, an encrypted element key, a key envelope
 * and an access proof, placed between optional start and end signatures. The ByteBuffer
 * constructor and toBytes share one field order, each field behind a presence byte. That order is
 * start signature, access proof, key, encrypted member, envelope, cache entry, end signature, and
 * it must change in both methods together. getResult partitions by the element key, and as a
 * CloseCallback, onClosed sets aux to a new RefreshMessage.
 */
package app.messages3;

import app.cache3.CacheEntry;
import app.protocol.SignedMessage;
import app.rpc.command.CloseCallback;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import java.nio.ByteBuffer;
import keys.EncryptedElementKey;
import keys.KeyEnvelope;

public class MembershipMessage extends BaseMessage implements CloseCallback {

	private ElementKey elementKey;

	private CacheEntry synchronizableId;

	private EncryptedElementKey encryptedMember;

	private KeyEnvelope membership;

	private SignedMessage accessProof;

	private AbstractSignedMessage startSignature;

	private AbstractSignedMessage endSignature;

	private RefreshMessage aux;

	public byte getType() {
		return 48;
	}

	public void onClosed() {
		aux = new RefreshMessage();
	}

	@Override
	public PartitioningKey getResult() {
		// A message whose key presence byte was 0 hands a null key to PartitioningKey.
		return new PartitioningKey(elementKey);
	}

	public MembershipMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		{
			// Each field is decoded by its own type's reader. Only the access proof goes through
			// the generic serialization manager and a cast.
			if (buffer.get() == 0) {
				startSignature = null;
			} else {
				startSignature = AbstractSignedMessage.readMessage(buffer);
			}
			if (buffer.get() == 0) {
				accessProof = null;
			} else {
				accessProof = (SignedMessage) ObjectSerializer.INSTANCE
						.getSerializationManager().readFrom(buffer);
			}
			if (buffer.get() == 0) {
				elementKey = null;
			} else {
				elementKey = ElementKey.createFromData(buffer);
			}
			if (buffer.get() == 0) {
				encryptedMember = null;
			} else {
				encryptedMember = EncryptedElementKey.parse(buffer);
			}
			if (buffer.get() == 0) {
				membership = null;
			} else {
				membership = KeyEnvelope.read(buffer);
			}
			if (buffer.get() == 0) {
				synchronizableId = null;
			} else {
				synchronizableId = CacheEntry.fromBuffer(buffer);
			}
			if (buffer.get() == 0) {
				endSignature = null;
			} else {
				endSignature = AbstractSignedMessage.readMessage(buffer);
			}
		}
	}

	/**
	 * Writes in the same order the ByteBuffer constructor reads. Moving a block in one method but
	 * not the other shifts every later field. For example, swapping access proof and key makes the
	 * reader parse the key's bytes as a proof.
	 */
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		if (startSignature == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			startSignature.toBytes(buffer);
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
		if (encryptedMember == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			encryptedMember.toBytes(buffer);
		}
		if (membership == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			membership.toBytes(buffer);
		}
		if (synchronizableId == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			synchronizableId.toBytes(buffer);
		}
		if (endSignature == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			endSignature.toBytes(buffer);
		}
	}

	/**
	 * Appends one line per field after the base class's text, and null fields print as null.
	 */
	public String toString() {
		String result = super.toString();

		{
			result += "\t\taaaSignatureStartMarker: " + startSignature + "\n";
			result += "\t\taccessproof5: " + accessProof + "\n";
			result += "\t\telementkey1: " + elementKey + "\n";
			result += "\t\tencryptedmember3: " + encryptedMember + "\n";
			result += "\t\tmembership4: " + membership + "\n";
			result += "\t\tsynchronizableid2: " + synchronizableId + "\n";
			result += "\t\tzzzSignatureEndMarker: " + endSignature + "\n";
		}

		return result;
	}
}
