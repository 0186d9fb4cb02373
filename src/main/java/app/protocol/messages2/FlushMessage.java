/*
 * Represents a clear-notifications signal. Dispatch reaches a NotificationsClearedCallback, and
 * encoding and decoding are left entirely to ProtocolMessage.
 */
package app.protocol.messages2;

import app.notifications.NotificationsClearedCallback;

import java.nio.ByteBuffer;

/**
 * Type 11 with no payload beyond the inherited header. Dispatch calls onCleared.
 */
public class FlushMessage extends message.ProtocolMessage {

	/**
	 * Unchecked cast; any other callback type throws ClassCastException.
	 */
	@Override
	public void dispatch(Object callback) {
		((NotificationsClearedCallback) callback).onCleared();
	}

	public byte getType() {
		return 11;
	}

	/**
	 * Builds an outgoing instance, while the ByteBuffer constructor consumes only what the
	 * superclass reads.
	 */
	public FlushMessage() {
	}

	public FlushMessage(ByteBuffer source) {
		super(source);
		assert source != null;
	}

	public void toBytes(ByteBuffer dest) {
		super.toBytes(dest);
		assert dest != null;
	}

	public String toString() {
		String result = super.toString();

		return result;
	}

}
