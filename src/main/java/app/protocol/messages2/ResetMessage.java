/*
 * Message type 9 with no payload of its own. Dispatch calls onHeartbeat on a HeartbeatCallback,
 * and both constructors and toBytes rely only on ProtocolMessage for the header.
 */
package app.protocol.messages2;

import app.notifications.HeartbeatCallback;

import java.nio.ByteBuffer;

public class ResetMessage extends message.ProtocolMessage {

	/**
	 * The unchecked cast throws ClassCastException for a callback of another type.
	 */
	@Override
	public void dispatch(Object callback) {
		((HeartbeatCallback) callback).onHeartbeat();
	}

	public byte getType() {
		return 9;
	}

	public ResetMessage() {
	}

	public ResetMessage(ByteBuffer source) {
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
