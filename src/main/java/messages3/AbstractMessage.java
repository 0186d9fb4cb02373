/*
 * Base for the reply messages in this package; its constructors and toBytes only forward to
 * ReplyMessage.
 */
package messages3;

import message.ReplyMessage;

import java.nio.ByteBuffer;

public abstract class AbstractMessage extends ReplyMessage {

	public AbstractMessage() {

	}

	public AbstractMessage(ByteBuffer b) {
		super(b);
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
	}
}
