package app.messages3;

import app.rpc.command.FlushCallback;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

/**
 * Type 13 message with no payload of its own; dispatch calls onFlushed on a FlushCallback.
 */
public class StopMessage extends ProtocolMessage {

	public StopMessage() {
	}

	@Override
	public void dispatch(final Object callbackObject) {
		((FlushCallback) callbackObject).onFlushed();
	}

	@Override
	public byte getType() {
		return 13;
	}

	/**
	 * Creates a new message from the given buffer. The message buffer is
	 * assumed to be not null.
	 * @param buffer the input buffer of the serialized message
	 */
	public StopMessage(final ByteBuffer buffer) {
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
