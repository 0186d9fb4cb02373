/*
 * Fieldless protocol message with type byte 7; dispatching it casts the handler to Startable and
 * calls start, so a handler of any other type makes the cast throw ClassCastException.
 */
package app.message;

import logging.Startable;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class InitMessage extends ProtocolMessage {

	public InitMessage() {
	}

	@Override
	public void dispatch(Object handler) {
		((Startable) handler).start();
	}

	@Override
	public byte getType() {
		return 7;
	}

	public InitMessage(ByteBuffer buffer) {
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
