package app.messages3;

import app.rpc.command.LoginCallback;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

/**
 * Type 27 message with no payload of its own; dispatch calls onLogin on a LoginCallback.
 */
public class FlushMessage2 extends ProtocolMessage {

	public FlushMessage2() {
	}

	@Override
	public void dispatch(final Object callbackObject) {
		((LoginCallback) callbackObject).onLogin();
	}

	@Override
	public byte getType() {
		return 27;
	}

	/**
	 * Creates a new message from the given buffer. The message buffer is
	 * assumed to be not null.
	 * @param buffer the input buffer of the serialized message
	 */
	public FlushMessage2(final ByteBuffer buffer) {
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
