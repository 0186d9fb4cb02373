/*
 * Carries one optional IdentityRelationMessage and hands it to a PeerRemoveCallback when
 * dispatched. On the wire the base message fields come first, then a presence byte and, when that
 * byte is nonzero, the relation itself, which is decoded through the shared serialization manager
 * and cast back.
 */
package app.messages3;

import app.rpc.command.PeerRemoveCallback;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import message.ProtocolMessage;
import transaction3.IdentityRelationMessage;

import java.nio.ByteBuffer;

public class ApprovalReplyMessage extends ProtocolMessage {

	private IdentityRelationMessage approval;

	public ApprovalReplyMessage(final IdentityRelationMessage approval) {
		this.approval = approval;
	}

	/**
	 * The callback object must implement PeerRemoveCallback or the cast throws ClassCastException;
	 * a null approval is passed on unchanged.
	 */
	@Override
	public void dispatch(final Object callbackObject) {
		((PeerRemoveCallback) callbackObject).onPeerRemoved(approval);
	}

	@Override
	public byte getType() {
		return 57;
	}

	/**
	 * Creates a new message from the given buffer. The message buffer is
	 * assumed to be not null.
	 * @param buffer the input buffer of the serialized message
	 */
	public ApprovalReplyMessage(final ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		if (buffer.get() == 0) {
			approval = null;
		} else {
			approval = (IdentityRelationMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
		}
	}

	@Override
	public void toBytes(final ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;

		// Writes 0 for absent and 1 for present; the buffer constructor treats any nonzero byte as
		// present.
		if (approval == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			approval.toBytes(buffer);
		}

	}

	@Override
	public String toString() {
		String ret = super.toString();

		ret += "\t\tapproval0: " + approval + "\n";

		return ret;
	}

}
