/*
 * Fieldless protocol message with type byte 1; dispatching it casts the handler to Stoppable and
 * calls stop, so a handler of any other type makes the cast throw ClassCastException.
 */
package app.message;

import logging.Stoppable;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class ResetMessage extends ProtocolMessage {

	public ResetMessage() {
	}

	@Override
	public void dispatch(Object handler) {
		((Stoppable) handler).stop();
	}

	@Override
	public byte getType() {
		return 1;
	}

	public ResetMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
	}

	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
	}

	public String toString() {
		return super.toString();
	}
}
