/*
 * Thin ReplyMessage subclass whose constructors and toBytes only delegate, giving the app's data
 * messages a common parent.
 */
package app.message;

import message.ReplyMessage;

import java.nio.ByteBuffer;

public abstract class BaseMessage extends ReplyMessage {

	public BaseMessage() {
	}

	public BaseMessage(ByteBuffer buf) {
		super(buf);
	}

	public void toBytes(ByteBuffer buf) {
		super.toBytes(buf);
	}
}
