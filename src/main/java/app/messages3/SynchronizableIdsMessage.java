/*
 * Message type 62 carrying an optional array of cache entries, a key-relations message and an
 * access proof, placed between start and end signatures. When decoded from a buffer, each
 * signature is read on its own and the two are separate objects. The wire order in both directions
 * is start signature, access proof, key relations, entry array, end signature. getResult
 * partitions by the end signature, and as a ChunkCallback, onChunk stores the given relation
 * wrapped in an ApprovalRevoke.
 */
package app.messages3;

import app.cache3.CacheEntry;
import app.messages2.KeyRelationsMessage;
import app.protocol.SignedMessage;
import app.rpc.command.ChunkCallback;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import transaction3.IdentityRelationMessage;

public class SynchronizableIdsMessage extends BaseMessage implements
		ChunkCallback {

	private CacheEntry[] synchronizableIds;

	private KeyRelationsMessage friendAffect;

	private SignedMessage accessProof;

	private AbstractSignedMessage startSignature;

	private AbstractSignedMessage endSignature;

	private ApprovalRevoke catalog;

	/**
	 * sig must be non-null because clone is called on it. The other arguments may be null, and
	 * toBytes then writes a 0 presence byte for them.
	 */
	public SynchronizableIdsMessage(CacheEntry[] synchronizableIds,
			KeyRelationsMessage friendAffect, SignedMessage accessProof,
			AbstractSignedMessage sig) {
		this.synchronizableIds = synchronizableIds;
		this.friendAffect = friendAffect;
		this.accessProof = accessProof;
		// start and end markers share one copy of the given signature
		this.startSignature = sig.clone();
		this.endSignature = startSignature;
	}

	public byte getType() {
		return 62;
	}

	public void onChunk(IdentityRelationMessage e) {
		catalog = new ApprovalRevoke(e);
	}

	@Override
	public PartitioningKey getResult() {
		// In a decoded message the end signature is null when its presence byte was 0, and that
		// null reaches PartitioningKey.
		return new PartitioningKey(endSignature);
	}

	public SynchronizableIdsMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		{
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
				friendAffect = null;
			} else {
				// The access proof and key relations both go through the generic serialization
				// manager, and the cast fixes which type each position must hold.
				friendAffect = (KeyRelationsMessage) ObjectSerializer.INSTANCE
						.getSerializationManager().readFrom(buffer);
			}
			if (buffer.get() != 0) {
				int count = checkedCount(BufferCodec.readCompactInt(buffer),
						buffer);
				synchronizableIds = new CacheEntry[count];
				for (int i = 0; i < count; i++) {
					synchronizableIds[i] = CacheEntry.fromBuffer(buffer);
				}
			} else {
				synchronizableIds = null;
			}
			if (buffer.get() == 0) {
				endSignature = null;
			} else {
				endSignature = AbstractSignedMessage.readMessage(buffer);
			}
		}
	}

	/**
	 * Throws BufferUnderflowException for a negative length or one above the remaining bytes. For
	 * example, with 4 bytes left a length of 4 passes and a length of 5 throws.
	 */
	private static int checkedCount(int count, ByteBuffer buffer) {
		if (count < 0 || count > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		return count;
	}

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
		if (friendAffect == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			friendAffect.toBytes(buffer);
		}
		// A null array writes a single 0 byte, while an empty array writes 1 and a zero length, so
		// the two decode back differently.
		if (synchronizableIds != null) {
			buffer.put((byte) 1);

			BufferCodec.putVarInt(synchronizableIds.length, buffer);
			for (CacheEntry item : synchronizableIds) {
				item.toBytes(buffer);
			}
		} else {
			buffer.put((byte) 0);
		}
		if (endSignature == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			endSignature.toBytes(buffer);
		}
	}

	public String toString() {
		String result = super.toString();

		{
			result += "\t\taaaSignatureStartMarker: " + startSignature + "\n";
			result += "\t\taccessproof3: " + accessProof + "\n";
			result += "\t\tfriendaffect2: " + friendAffect + "\n";
			if (synchronizableIds != null) {
				result += "\t\tSynchronizableId[" + synchronizableIds.length
						+ "]:\n";
				for (CacheEntry item : synchronizableIds) {
					result += "\t\t\tvar2: " + item + "\n";
				}
			}
			result += "\t\tzzzSignatureEndMarker: " + endSignature + "\n";
		}

		return result;
	}
}
