package app.protocol.messages;

import message.ProtocolMessage;
import messages2.PingListener;

import java.nio.ByteBuffer;

/**
 * <p>
 * Message without a payload of its own. See {@link #SimpleMessage(ByteBuffer buffer)} and
 * {@link #toBytes(ByteBuffer buffer)}.
 */
public class SimpleMessage extends ProtocolMessage {

	public SimpleMessage() {
	}

	/**
	 * The listener is only notified because the message carries no data.
	 */
	@Override
	public void dispatch(Object o) {
		((PingListener) o).onFinished();
	}

	@Override
	public byte getType() {
		return 0xb;
	}

	/**
	 * Reads nothing past the base fields, and toBytes writes nothing more either.
	 */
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
