/*
 * Wraps an optional IdentityRelationMessage as protocol message type 55, and dispatch gives it to
 * a RenameCallback's onRenamed. The ByteBuffer constructor reads exactly what toBytes writes: the
 * base header, a presence byte, then the relation when present.
 */
package app.messages3;

import app.rpc.command.RenameCallback;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import message.ProtocolMessage;
import java.nio.ByteBuffer;
import transaction3.IdentityRelationMessage;

public class ApprovalSubmit extends ProtocolMessage {

	private IdentityRelationMessage approval;

	public ApprovalSubmit(IdentityRelationMessage approval) {
		this.approval = approval;
	}

	@Override
	public void dispatch(Object callback) {
		((RenameCallback) callback).onRenamed(approval);
	}

	@Override
	public byte getType() {
		return 55;
	}

	public ApprovalSubmit(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		{
			// a leading 0 byte marks a null field
			if (buffer.get() == 0) {
				approval = null;
			} else {
				approval = (IdentityRelationMessage) ObjectSerializer.INSTANCE
						.getSerializationManager().readFrom(buffer);
			}
		}
	}

	public void toBytes(ByteBuffer buffer) {
		// The base fields go first because the ByteBuffer constructor calls super(buffer) before
		// it reads the presence byte. Reordering either side would misalign every later read.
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
