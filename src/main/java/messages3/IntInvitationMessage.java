/*
 * Pairs an int with an optional TextPayload and delivers both to a TransferListener on dispatch.
 * On the wire the int follows the base header with no presence byte. It is followed by a presence
 * byte and, when set, the payload's bytes, which the ByteBuffer constructor decodes through the
 * shared serialization manager.
 */
package messages3;

import message.ProtocolMessage;
import account.TextPayload;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import app.identity.rpc.TransferListener;

import java.nio.ByteBuffer;

public class IntInvitationMessage extends ProtocolMessage {

	// fields
	private int int0;
	private TextPayload invitationCode;

	public IntInvitationMessage(int int0, TextPayload invitationCode) {
		super();
		this.int0 = int0;
		this.invitationCode = invitationCode;
	}

	@Override
	public byte getType() {
		return (byte) 53;
	}

	@Override
	public void dispatch(Object o) {
	    ((TransferListener) o).onTransfer(this.int0, this.invitationCode);
	}

	/**
	 * The int is read unconditionally because a primitive cannot be null, so it must come before
	 * the payload's presence byte, exactly as toBytes writes it.
	 */
	public IntInvitationMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		// read the int
		int0 = BufferCodec.readIntValue(buffer);

		// read the object
		if (buffer.get() == ((byte) 0)) {

			invitationCode = null;

		} else {

			invitationCode = (TextPayload) ObjectSerializer.INSTANCE
					.getSerializationManager().readFrom(buffer);

		}

	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;

		// add the int
		BufferCodec.putInt(int0, buffer);

		// add the object
		if (invitationCode == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			invitationCode.toBytes(buffer);

		}

	}

	@Override
	public String toString() {
		String returnString = super.toString();
		returnString += "\t\tint0: " + int0 + "\n";
		returnString += "\t\tinvitationcode1: " + invitationCode + "\n";
		return returnString;
	}
}
