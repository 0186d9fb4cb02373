/*
 * A payload-free protocol message of type 69, whose wire form is only the parent header and whose
 * dispatch calls onSynced on a SyncCallback.
 */
package app.messages3;

import app.rpc.command.SyncCallback;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class SimpleMessage extends ProtocolMessage {

	@Override
	public void dispatch(Object callback) {
		((SyncCallback)callback).onSynced();
	}
	
	@Override
	public byte getType() {
		return 69;
	}

	/**
	 * Declared because the buffer constructor removes Java's implicit no-argument constructor.
	 */
	public SimpleMessage() {
	}

	public SimpleMessage(ByteBuffer buffer) {
		super(buffer);
		assert (buffer != null);
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert (buffer != null);
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
