/*
 * A field-less message whose wire form is only the base header. Dispatching it casts the target to
 * LockListener and calls onLocked, failing with ClassCastException for any other target.
 */
package messages3;

import message.ProtocolMessage;
import app.identity.rpc.LockListener;

import java.nio.ByteBuffer;

public class StateNotification extends ProtocolMessage {

	public StateNotification() {
	}

	@Override
	public byte getType() {
		return (byte) 71;
	}

	@Override
	public void dispatch(Object o) {
	    ((LockListener) o).onLocked();
	}

	public StateNotification(ByteBuffer buffer) {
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
