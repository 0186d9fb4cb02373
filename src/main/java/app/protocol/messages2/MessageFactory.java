/*
 * Turns a buffer into the concrete message class named by its type byte. decode forwards to the
 * static createMessage, which calls Message.peekType and hands the whole buffer to the matching
 * ByteBuffer constructor. Each case number matches the getType value of the class it builds, for
 * example 17 for ActionDispatchMessage and 28 for DualElementKeyMessage. Changing a class's type
 * therefore requires changing its case here. Values without a case, such as 14 and 15, go to
 * message.MessageFactory.parse.
 */
package app.protocol.messages2;

import protocol.codec.Message;
import protocol.codec.MessageDecoder;

import java.nio.ByteBuffer;

public class MessageFactory implements MessageDecoder {

	/**
	 * Instance entry point for MessageDecoder; the factory has no fields, so one instance can
	 * decode any number of buffers.
	 */
	public Message decode(ByteBuffer buffer) {
		return createMessage(buffer);
	}

	public static Message createMessage(ByteBuffer buffer) {
		// The same buffer goes on to the chosen constructor, so the type is obtained through
		// peekType rather than a plain get.
		byte type = Message.peekType(buffer);
		// Example: a type of 21 yields an ActionListMessage, and a type of 9 yields a
		// ResetMessage.
		switch (type) {
        case 0:
            return new SignedSubscriptionMessage2(buffer);
        case 1:
            return new IntPairMessage(buffer);
        case 2:
        	return new ElementKeyIntMessage2(buffer);
        case 3:
        	return new ActionListRequestA(buffer);
        case 4:
        	return new SignedRequestMessage(buffer);
        case 5:
        	return new SubscriptionListMessage(buffer);
        case 6:
        	return new ItemRegistryMessage(buffer);
        case 7:
        	return new ActionListRequestE(buffer);
        case 8:
        	return new SignedSingleSubscriptionMessage(buffer);
        case 9:
        	return new ResetMessage(buffer);
        case 10:
        	return new SignedSubscriptionMessage(buffer);
        case 11:
        	return new FlushMessage(buffer);
        case 12:
        	return new SignedElementKeyMessage(buffer);
        case 13:
        	return new ItemListHolder(buffer);
        case 16:
        	return new ElementKeyArrayMessage(buffer);
        case 17:
        	return new ActionDispatchMessage(buffer);
        case 18:
        	return new ElementKeyIntArrayMessage(buffer);
        case 19:
        	return new ActionListRequestD(buffer);
        case 20:
        	return new ElementKeyIntMessage(buffer);
        case 21:
        	return new ActionListMessage(buffer);
        case 22:
        	return new SignedNumberMessage(buffer);
        case 23:
        	return new ActionListRequestC(buffer);
        case 24:
        	return new ElementKeyCountMessage(buffer);
        case 25:
        	return new ActionListRequestF(buffer);
        case 26:
        	return new FlaggedElementKeyMessage(buffer);
        case 27:
        	return new ItemListHolder3(buffer);
        case 28:
        	return new DualElementKeyMessage(buffer);
        case 29:
        	return new ActionListRequestB(buffer);
        }
		// Reached for any type not listed above, which leaves decoding to the fallback parser.
		return message.MessageFactory.parse(buffer);
	}

}
