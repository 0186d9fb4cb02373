/*
 * Fieldless protocol message with type byte 5; dispatching it casts the handler to Resettable and
 * calls reset, so a handler of any other type makes the cast throw ClassCastException.
 */
package app.message;

import logging.Resettable;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class RegisterMessage extends ProtocolMessage {

	public RegisterMessage() {
	}

	@Override
	public void dispatch(Object handler) {
		((Resettable) handler).reset();
	}

	@Override
	public byte getType() {
		return 5;
	}

	public RegisterMessage(ByteBuffer buffer) {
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
