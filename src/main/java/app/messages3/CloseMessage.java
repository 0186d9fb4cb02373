package app.messages3;

import app.rpc.command.ExpireCallback;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

/**
 * Type 51 message with no payload of its own; dispatch calls onExpired on an ExpireCallback.
 */
public class CloseMessage extends ProtocolMessage {

	public CloseMessage() {
	}

	@Override
	public void dispatch(final Object callbackObject) {
		((ExpireCallback) callbackObject).onExpired();
	}

	@Override
	public byte getType() {
		return 51;
	}

	/**
	 * Creates a new message from the given buffer. The message buffer is
	 * assumed to be not null.
	 * @param buffer the input buffer of the serialized message
	 */
	public CloseMessage(final ByteBuffer buffer) {
		// Nothing follows the base fields, so the position ends right after them.
		super(buffer);
		assert buffer != null;

	}

	@Override
	public void toBytes(final ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;

	}

	@Override
	public String toString() {
		String ret = super.toString();

		return ret;
	}

}
