/*
 * Holds an element key and a CacheEntry between two signature fields, and partitions by that key.
 * After the base fields the wire layout is signature, key, syncId, signatureEnd, each behind a
 * presence byte, so the signatures bracket the payload; the reader and writer must keep this same
 * order. onResume stores a fresh ClearCacheMessage in state, which is not serialized.
 */
package app.messages3;

import app.cache3.CacheEntry;
import app.rpc.command.ResumeCallback;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;

import java.nio.ByteBuffer;

public class SignedElementMessage2 extends BaseMessage implements ResumeCallback {

	private ElementKey key;

	private CacheEntry syncId;

	private ClearCacheMessage state;

	private AbstractSignedMessage signature;
	private AbstractSignedMessage signatureEnd;

	/**
	 * signature must not be null because it is cloned; signatureEnd then refers to that same
	 * clone, so a message built here writes identical signatures at both ends.
	 */
	public SignedElementMessage2(final ElementKey key, final CacheEntry syncId, final AbstractSignedMessage signature) {
		this.key = key;
		this.syncId = syncId;
		this.signature = signature.clone();
		this.signatureEnd = this.signature;
	}

	@Override
	public byte getType() {
		return 36;
	}

	@Override
	public void onResume() {
		state = new ClearCacheMessage();
	}

	@Override
	public /*@non_null*/PartitioningKey getResult() {
		return new PartitioningKey(key);
	}

	/**
	 * Creates a new message from the given buffer. The message buffer is
	 * assumed to be not null.
	 * @param buffer the input buffer of the serialized message
	 */
	public SignedElementMessage2(final ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		// A decoded message reads the start and end signatures independently, so here they are
		// separate objects and either may be null.
		if (buffer.get() == 0) {
			signature = null;
		} else {
			signature = AbstractSignedMessage.readMessage(buffer);
		}

		if (buffer.get() == 0) {
			key = null;
		} else {
			key = ElementKey.createFromData(buffer);
		}

		if (buffer.get() == 0) {
			syncId = null;
		} else {
			syncId = CacheEntry.fromBuffer(buffer);
		}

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

		if (key == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			key.toBytes(buffer);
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

		// Fields are printed in wire order, not declaration order.
		ret += "\t\taaaSignatureStartMarker: " + signature + "\n";
		ret += "\t\telementkey1: " + key + "\n";
		ret += "\t\tsynchronizableid2: " + syncId + "\n";

		ret += "\t\tzzzSignatureEndMarker: " + signatureEnd + "\n";

		return ret;
	}

}
