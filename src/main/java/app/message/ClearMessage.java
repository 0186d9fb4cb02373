/*
 * Fieldless protocol message with type byte 3; its body is only the ProtocolMessage part that the
 * superclass reads and writes.
 */
package app.message;

import logging.Refreshable;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class ClearMessage extends ProtocolMessage {

	public ClearMessage() {
	}

	/**
	 * Casts the handler to Refreshable and calls refresh, so any other handler makes the cast
	 * throw ClassCastException.
	 */
	@Override
	public void dispatch(Object handler) {
		((Refreshable) handler).refresh();
	}

	@Override
	public byte getType() {
		return 3;
	}

	public ClearMessage(ByteBuffer buffer) {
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
