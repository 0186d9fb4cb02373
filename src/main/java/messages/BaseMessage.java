package messages;

import message.ReplyMessage;

import java.nio.ByteBuffer;

public abstract class BaseMessage extends ReplyMessage {

	public BaseMessage() {
		super();
	}

	// Create the message from a Buffer
	public BaseMessage(ByteBuffer buf) {
		super(buf);
	}

	// Write the message to a Buffer
	@Override
	public void toBytes(ByteBuffer buf) {
		// Subclasses call this first, so the inherited fields precede their own in the buffer.
		super.toBytes(buf);
	}
}
