package app.messages3;

import app.rpc.command.ReleaseCallback;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

/**
 * Type 31 message with no payload of its own; dispatch calls onReleased on a ReleaseCallback.
 */
public class ResetMessage2 extends ProtocolMessage {

	public ResetMessage2() {
	}

	@Override
	public void dispatch(final Object callbackObject) {
		((ReleaseCallback) callbackObject).onReleased();
	}

	@Override
	public byte getType() {
		return 31;
	}

	/**
	 * Creates a new message from the given buffer. The message buffer is
	 * assumed to be not null.
	 * @param buffer the input buffer of the serialized message
	 */
	public ResetMessage2(final ByteBuffer buffer) {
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
