/*
 * Base for reply messages here. Both constructors and toBytes defer entirely to ReplyMessage.
 */
package wire.message;

import java.nio.ByteBuffer;

import message.ReplyMessage;

public abstract class AbstractMessage extends ReplyMessage {
	public AbstractMessage() {
	}

	public AbstractMessage(ByteBuffer data) {
		super(data);
	}
	
	@Override
	public void toBytes(ByteBuffer bb) {
		super.toBytes(bb);
	}
}
