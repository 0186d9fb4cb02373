/*
 * Message with no body beyond the ProtocolMessage header. Dispatching it calls onDone on a
 * DoneListener, and the no-argument constructor builds an outgoing instance.
 */
package R;

import message.ProtocolMessage;
import search.api.DoneListener;

import java.nio.ByteBuffer;

public class EmptyMessage extends ProtocolMessage {

	/**
	 * The listener must be a DoneListener, or the cast throws ClassCastException.
	 */
	@Override
	public void dispatch(Object listener) {
		((DoneListener) listener).onDone();
	}

	@Override
	public byte getType() {
		return 49;
	}

	public EmptyMessage(ByteBuffer buffer) {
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

	public EmptyMessage() {
	}

}
