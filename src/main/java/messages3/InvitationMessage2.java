/*
 * Reply message of type 52 framing a flag and optional UserMessage invitation data between start
 * and end signature markers. Bytes are written and read in this order: start signature, enabled
 * flag, invitation data, end signature. The object sections are preceded by presence bytes, but
 * the flag is not. As a TransferListener, onTransfer records an amount and reference as an
 * IntInvitationMessage that is neither encoded nor printed. getResult always throws
 * NotPossibleException.
 */
package messages3;

import account.TextPayload;
import app.identity.rpc.TransferListener;
import app.sync.UserMessage;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class InvitationMessage2 extends AbstractMessage implements
		TransferListener {

	private UserMessage invitationData;
	private boolean enabled;
	private AbstractSignedMessage startSignature;
	private AbstractSignedMessage endSignature;
	/**
	 * Holds only the most recent onTransfer call and is lost when the message is encoded.
	 */
	private IntInvitationMessage invitationRecord;

	@Override
	public byte getType() {
		return 52;
	}

	public void onTransfer(int amount, TextPayload reference) {
		// The reference is stored as given, with no null check, inside the new
		// IntInvitationMessage.
		this.invitationRecord = new IntInvitationMessage(amount, reference);
	}

	@Override
	public PartitioningKey getResult() {
		throw new NotPossibleException();
	}

	public InvitationMessage2(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		if (buffer.get() == 0) {
			this.startSignature = null;
		} else {
			this.startSignature = AbstractSignedMessage.readMessage(buffer);
		}
		// A primitive boolean gets no presence byte; BufferCodec reads it directly, so it must
		// stay between the start marker and the invitation data.
		this.enabled = BufferCodec.readBoolean(buffer);
		if (buffer.get() == 0) {
			this.invitationData = null;
		} else {
			// Invitation data is decoded through the shared serialization manager and cast, so a
			// different stored type raises ClassCastException.
			this.invitationData = ((UserMessage) ObjectSerializer.INSTANCE
					.getSerializationManager().readFrom(buffer));
		}
		if (buffer.get() == 0) {
			this.endSignature = null;
		} else {
			this.endSignature = AbstractSignedMessage.readMessage(buffer);
		}
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		if (this.startSignature == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			this.startSignature.toBytes(buffer);
		}
		// Written unconditionally, matching the reader, which expects the flag here whether or not
		// the signatures are present.
		BufferCodec.putBoolean(this.enabled, buffer);
		if (this.invitationData == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			// The data writes itself, but the reader uses ObjectSerializer, so both paths must
			// produce and accept the same bytes.
			this.invitationData.toBytes(buffer);
		}
		if (this.endSignature == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			this.endSignature.toBytes(buffer);
		}
	}

	@Override
	public String toString() {
		String s = super.toString();
		s = new StringBuilder(String.valueOf(s)).append(
				"\t\taaaSignatureStartMarker: ").append(this.startSignature)
				.append("\n").toString();
		// The flag is printed under the label boolean2, as the labels here do not follow the field
		// names.
		s = new StringBuilder(String.valueOf(s)).append("\t\tboolean2: ")
				.append(this.enabled).append("\n").toString();
		s = new StringBuilder(String.valueOf(s)).append(
				"\t\tinvitationdata1: ").append(this.invitationData)
				.append("\n").toString();
		s = new StringBuilder(String.valueOf(s)).append(
				"\t\tzzzSignatureEndMarker: ").append(this.endSignature)
				.append("\n").toString();
		return s;
	}
}
