/*
 * Protocol message of type 25 with no fields of its own, so its encoding is just what
 * ProtocolMessage writes. Dispatching it calls onResume on the listener.
 */
package messages3;

import app.identity.rpc.ResumeListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class ClearMessage extends ProtocolMessage {

	public ClearMessage() {

	}

	/**
	 * The listener must be a ResumeListener, otherwise the cast throws ClassCastException.
	 */
	@Override
	public void dispatch(Object listener) {
		((ResumeListener) listener).onResume();
	}

	@Override
	public byte getType() {
		return 25;
	}

	public ClearMessage(ByteBuffer buffer) {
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
