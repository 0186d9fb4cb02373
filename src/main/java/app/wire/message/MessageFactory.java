/*
 * Turns a serialized buffer into a message object, choosing the class from the message's type
 * byte. decode lets the factory act as a MessageDecoder and simply delegates to the static
 * parseMessage. parseMessage reads the type with Message.peekType and passes the same buffer to
 * the matching class's ByteBuffer constructor.
 */
package app.wire.message;

import protocol.codec.Message;
import protocol.codec.MessageDecoder;

import java.nio.ByteBuffer;

public class MessageFactory implements MessageDecoder
{
    public Message decode(ByteBuffer serializedMessage)
    {
        return MessageFactory.parseMessage(serializedMessage);
    }

    public static Message parseMessage(ByteBuffer serializedMessage)
    {
        byte messageType = Message.peekType(serializedMessage);
        // Each case number equals the getType value of the class it builds, e.g. 8 builds
        // IntNamedServerMessage, whose getType returns 8. Changing a number on only one side would
        // decode buffers of that type as the wrong class.
        switch (messageType)
        {
            case 0:
                return new ServerTypeMessage(serializedMessage);
            case 1:
                return new SingleServerMessage(serializedMessage);
            case 2:
                return new ServerListMessage(serializedMessage);
            case 3:
                return new ServerArrayMessage(serializedMessage);
            case 4:
                return new NamedServerListMessage(serializedMessage);
            case 5:
                return new NamedServerListMessageV2(serializedMessage);
            case 6:
                return new TaggedServerListMessage(serializedMessage);
            case 7:
                return new NamedServerListReplyMessage(serializedMessage);
            case 8:
                return new IntNamedServerMessage(serializedMessage);
            case 9:
                return new NamedServerArrayMessage(serializedMessage);

            // Types other than 0 to 9 go to message.MessageFactory.parse.
            default:
                // types not handled here are passed on to the general parser
                return message.MessageFactory.parse(serializedMessage);
        }
    }
}
