/*
 * Field-less protocol message of type 43 whose dispatch calls onTimeout on a TimeoutListener. Its
 * encoding contains nothing beyond what ProtocolMessage writes.
 */
package messages3;

import app.identity.rpc.TimeoutListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class ShutdownMessage extends ProtocolMessage {

	public ShutdownMessage() {

	}

	/**
	 * The cast throws ClassCastException for any listener that is not a TimeoutListener.
	 */
	@Override
	public void dispatch(Object listener) {
		((TimeoutListener) listener).onTimeout();
	}

	@Override
	public byte getType() {
		return 43;
	}

	public ShutdownMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
