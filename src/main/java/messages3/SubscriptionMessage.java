/*
 * Has no fields of its own, so its encoded form is just what the base class writes and reads.
 * Dispatch casts the target to DisconnectListener and calls onDisconnect.
 */
package messages3;

import message.ProtocolMessage;
import app.identity.rpc.DisconnectListener;

import java.nio.ByteBuffer;

public class SubscriptionMessage extends ProtocolMessage {

	public SubscriptionMessage() {
	}

	@Override
	public byte getType() {
		return (byte) 59;
	}

	@Override
	public void dispatch(Object o) {
	    ((DisconnectListener) o).onDisconnect();
	}

	public SubscriptionMessage(ByteBuffer buffer) {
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
