/*
 * Wraps one IdentityRelationMessage as protocol message type 63, and dispatch passes it to onChunk
 * of a ChunkCallback. The serialized body is a presence byte (0 for null, 1 otherwise) followed by
 * the value's bytes. The buffer constructor reads it back in that same order after the parent
 * header.
 */
package app.messages3;

import transaction3.IdentityRelationMessage;
import app.rpc.command.ChunkCallback;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class ApprovalRevoke extends ProtocolMessage {

	private IdentityRelationMessage approval;

	public ApprovalRevoke(IdentityRelationMessage approval) {
		this.approval = approval;
	}

	/**
	 * Only a ChunkCallback is accepted here; any other object fails the cast with a
	 * ClassCastException.
	 */
	@Override
	public void dispatch(Object callback) {
		((ChunkCallback)callback).onChunk(approval);
	}
	
	@Override
	public byte getType() {
		return 63;
	}

	public ApprovalRevoke(ByteBuffer buffer) {
		super(buffer);
		assert (buffer != null);
		if (buffer.get() == 0) {
			approval = null;
		} else {
			approval = ((IdentityRelationMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer));
		}
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert (buffer != null);
		if (approval == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			approval.toBytes(buffer);
		}
	}

	@Override
	public String toString() {
		String result = super.toString();
		result = result + "\t\tapproval0: " + this.approval + "\n";
		return result;
	}
}
