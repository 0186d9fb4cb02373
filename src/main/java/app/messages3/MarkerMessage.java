/*
 * Message type 39 with no payload: only the base fields are read and written, and dispatch calls a
 * PauseCallback's onPaused.
 */
package app.messages3;

import app.rpc.command.PauseCallback;
import message.ProtocolMessage;
import java.nio.ByteBuffer;

public class MarkerMessage extends ProtocolMessage {

	public MarkerMessage() {
	}

	/**
	 * The callback is cast without a check, so a caller that passes anything but a PauseCallback
	 * gets a ClassCastException.
	 */
	@Override
	public void dispatch(Object callback) {
		((PauseCallback) callback).onPaused();
	}

	@Override
	public byte getType() {
		return 39;
	}

	public MarkerMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		{
		}
	}

	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
	}

	public String toString() {
		String result = super.toString();

		{
		}

		return result;
	}
}
