package app.messages3;

import app.rpc.command.ArrayCallback;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

/**
 * Type 41 message with no payload beyond the base fields; dispatch calls onResult on an
 * ArrayCallback.
 */
public class RunMessage extends ProtocolMessage {

	public RunMessage() {
	}

	@Override
	public void dispatch(final Object callbackObject) {
		((ArrayCallback) callbackObject).onResult();
	}

	@Override
	public byte getType() {
		return 41;
	}

	/**
	 * Creates a new message from the given buffer. The message buffer is
	 * assumed to be not null.
	 * @param buffer the input buffer of the serialized message
	 */
	public RunMessage(final ByteBuffer buffer) {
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
