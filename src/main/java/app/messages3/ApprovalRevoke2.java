/*
 * Wraps one optional IdentityRelationMessage as protocol message type 47, and dispatch passes it
 * to a LockCallback's onLocked. The encoding matches the ByteBuffer constructor: base header, then
 * a presence byte, then the relation only when the field is non-null.
 */
package app.messages3;

import app.rpc.command.LockCallback;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import message.ProtocolMessage;
import java.nio.ByteBuffer;
import transaction3.IdentityRelationMessage;

public class ApprovalRevoke2 extends ProtocolMessage {

	private IdentityRelationMessage approval;

	public ApprovalRevoke2(IdentityRelationMessage approval) {
		this.approval = approval;
	}

	@Override
	public void dispatch(Object callback) {
		((LockCallback) callback).onLocked(approval);
	}

	@Override
	public byte getType() {
		return 47;
	}

	public ApprovalRevoke2(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		{
			if (buffer.get() == 0) {
				approval = null;
			} else {
				// The relation is read through the shared serialization manager rather than a
				// type-specific reader, so the cast throws ClassCastException if another type was
				// read there.
				approval = (IdentityRelationMessage) ObjectSerializer.INSTANCE
						.getSerializationManager().readFrom(buffer);
			}
		}
	}

	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		if (approval == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			approval.toBytes(buffer);
		}
	}

	public String toString() {
		String result = super.toString();

		{
			result += "\t\tapproval0: " + approval + "\n";
		}

		return result;
	}
}
