/*
 * Carries no fields beyond the base header, so it serializes and deserializes only what the base
 * class handles. When dispatched, it calls onNotice on a NoticeListener.
 */
package messages3;

import message.ProtocolMessage;
import app.identity.rpc.NoticeListener;

import java.nio.ByteBuffer;

public class NoOpNotification extends ProtocolMessage {

	public NoOpNotification() {
	}

	@Override
	public byte getType() {
		return (byte) 61;
	}

	@Override
	public void dispatch(Object o) {
	    ((NoticeListener) o).onNotice();
	}

	public NoOpNotification(ByteBuffer buffer) {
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
