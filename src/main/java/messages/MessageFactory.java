/*
 * Decodes a message by peeking at its type byte. Types 0 and 1 map to this package's two messages,
 * and every other type goes to the general message parser.
 */
package messages;

import protocol.codec.Message;
import protocol.codec.MessageDecoder;

import java.nio.ByteBuffer;

public class MessageFactory implements MessageDecoder {

	@Override
	public Message decode(ByteBuffer buf) {
		return decodeMessage(buf);
	}

	public static Message decodeMessage(ByteBuffer buf) {
		switch (Message.peekType(buf)) {
		case 0:
			return new ReducedHashKeyMessage(buf);
		case 1:
			return new UploadPermissionMessage(buf);
		}

		return message.MessageFactory.parse(buf);
	}

}
