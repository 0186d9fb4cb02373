/*
 * Turns a buffer into the matching search message: parseMessage gets the type code from
 * Message.peekType and builds one of six classes. Each class's getType value equals its case here,
 * so a written message decodes back to the same class.
 */
package net.search.answer;

import protocol.codec.Message;
import protocol.codec.MessageDecoder;

import java.nio.ByteBuffer;

public class SearchMessageFactory implements MessageDecoder {
    @Override
    public Message decode(ByteBuffer data) {
        return SearchMessageFactory.parseMessage(data);
    }
    
    public static Message parseMessage(ByteBuffer buffer) {
        switch (Message.peekType(buffer)) {
        case 0:
            return new SearchElement(buffer);
        case 1:
            return new SearchAnswerThree(buffer);
        case 2:
            return new SearchElementWithAnswer(buffer);
        case 3:
            return new SearchAnswerOne(buffer);
        case 4:
            return new SearchElementWithChild(buffer);
        case 5:
            return new SearchAnswerTwo(buffer);
        // Any other type code goes to the general message factory.
        default:
            return message.MessageFactory.parse(buffer);
        }
    }
}
