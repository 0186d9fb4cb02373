/*
 * Carries one optional IdentityRelationMessage as protocol message type 45, and dispatch hands it
 * to a ShareCallback's onShared. The ByteBuffer constructor and toBytes mirror each other. Both
 * handle the base fields first, then a presence byte, then the serialized relation only when that
 * byte is nonzero.
 */
package app.messages3;

import app.rpc.command.ShareCallback;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import message.ProtocolMessage;
import java.nio.ByteBuffer;
import transaction3.IdentityRelationMessage;

public class ApprovalConfirm extends ProtocolMessage {

	private IdentityRelationMessage approval;

	public ApprovalConfirm(IdentityRelationMessage approval) {
		this.approval = approval;
	}

	@Override
	public void dispatch(Object callback) {
		((ShareCallback) callback).onShared(approval);
	}

	@Override
	public byte getType() {
		return 45;
	}

	public ApprovalConfirm(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		{
			// Any nonzero presence byte counts as present, although toBytes only ever writes 1.
			if (buffer.get() == 0) {
				approval = null;
			} else {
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
