/*
 * Holds a cache entry, key relations, an access proof and a signature pair as message type 56.
 * Each field is serialized behind a presence byte in a fixed order, with signature first and
 * signatureEnd last. Unlike the footprint messages, its partitioning key is built from the closing
 * signature. Only the buffer constructor exists, so instances are made by decoding. As a
 * PeerRemoveCallback, it wraps passed data in an ApprovalReplyMessage that is kept in memory only.
 */
package app.messages3;

import transaction3.IdentityRelationMessage;
import app.messages2.KeyRelationsMessage;
import app.protocol.SignedMessage;
import app.rpc.command.PeerRemoveCallback;
import app.cache3.CacheEntry;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;

import java.nio.ByteBuffer;

public class SynchronizableMessage extends BaseMessage implements PeerRemoveCallback {

	private CacheEntry synchronizableId;
	private KeyRelationsMessage friendAffect;
	private SignedMessage accessProof;
	private AbstractSignedMessage signature;
	private AbstractSignedMessage signatureEnd;
	/**
	 * Set only by onPeerRemoved. It is neither written nor printed, so decoded instances hold null
	 * here.
	 */
	private ApprovalReplyMessage target;
	
	@Override
	public byte getType() {
		return 56;
	}

	public void onPeerRemoved(IdentityRelationMessage data) {
		target = new ApprovalReplyMessage(data);
	}
	
	@Override
	public PartitioningKey getPartitioningKey() {
		// signatureEnd is the last field decoded. If its presence byte was 0, the key is built
		// from null.
		return new PartitioningKey(signatureEnd);
	}

	public SynchronizableMessage(ByteBuffer buffer) {
		super(buffer);
		assert (buffer != null);
		// The read order must mirror toBytes. Each presence byte decides whether that field's
		// bytes follow, so reordering either side misaligns every later field.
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
			friendAffect = null;
		} else {
			friendAffect = ((KeyRelationsMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer));
		}
		if (buffer.get() == 0) {
			synchronizableId = null;
		} else {
			synchronizableId = CacheEntry.fromBuffer(buffer);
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
		if (friendAffect == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			friendAffect.toBytes(buffer);
		}
		// For example, with only synchronizableId set, the body reads 0, 0, 0, 1, then the entry's
		// bytes, then 0.
		if (synchronizableId == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			synchronizableId.toBytes(buffer);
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
		result = result + "\t\taccessproof3: " + this.accessProof + "\n";
		result = result + "\t\tfriendaffect2: " + this.friendAffect + "\n";
		result = result + "\t\tsynchronizableid1: " + this.synchronizableId + "\n";
		result = result + "\t\tzzzSignatureEndMarker: " + this.signatureEnd + "\n";
		return result;
	}
}
