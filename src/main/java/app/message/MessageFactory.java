/*
 * Builds the matching message object from an incoming buffer by its type byte, and acts as the
 * MessageDecoder whose decode just forwards to readMessage.
 */
package app.message;

import java.nio.ByteBuffer;

import protocol.codec.Message;
import protocol.codec.MessageDecoder;

public class MessageFactory implements MessageDecoder {

	public Message decode(ByteBuffer buffer) {
		return readMessage(buffer);
	}

	public static Message readMessage(ByteBuffer buf) {
		// Each case must equal the getType value of the class it builds: for example, 2 builds
		// ElementMessage, whose getType returns 2.
		switch (Message.peekType(buf)) {
		case 0:
			return new StringPairNodeMessage(buf);
		case 1:
			return new ResetMessage(buf);
		case 2:
			return new ElementMessage(buf);
		case 3:
			return new ClearMessage(buf);
		case 4:
			return new ProblemMessage(buf);
		case 5:
			return new RegisterMessage(buf);
		case 6:
			return new DetailedStringMessage(buf);
		case 7:
			return new InitMessage(buf);
		}
		// unknown types are handled by the generic message factory
		return message.MessageFactory.parse(buf);
	}
}
