/*
 * Abstract base for notification messages that adds nothing to message.ReplyMessage: both
 * constructors and toBytes pass straight through to it.
 */
package app.protocol.messages2;

import java.nio.ByteBuffer;

public abstract class NotificationMessage extends message.ReplyMessage {

	public NotificationMessage() {
		super();
	}

	public NotificationMessage(ByteBuffer source) {
		super(source);
	}

	public void toBytes(ByteBuffer dest) {
		super.toBytes(dest);
	}

}
