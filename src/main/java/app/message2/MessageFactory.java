/*
 * Turns buffered bytes into the matching app message by its type byte. init registers a new
 * factory with the dispatching serializer under id 1 and binds ObtainedContainer to 2 in
 * HandlerRegistry. decode, the MessageDecoder entry point, simply delegates to parseMessage.
 */
package app.message2;

import app.dispatch.HandlerRegistry;

import com.lanladex.common.persistence.serialization.ObjectSerializer;

import java.nio.ByteBuffer;

import protocol.codec.MessageDecoder;

public class MessageFactory implements ObtainedContainer, MessageDecoder {

    public static void init() {
        ObjectSerializer.INSTANCE.getDispatchingSerializer().register((byte) 1, new MessageFactory());
        HandlerRegistry.bind(ObtainedContainer.class, 2);
    }

    /**
     * Decodes the message whose type byte comes next in the buffer.
     * @return the message, or null for an unknown type
     */
    public static Message parseMessage(ByteBuffer input) {
        Message result;
        byte type = protocol.codec.Message.peekType(input);
        switch (type) {
        // Each case is the signed value of a subclass's getType byte, e.g. (byte) 0xA3 is -93 for
        // StampsMessage. A new subclass needs its own case here, or its bytes decode to null.
        case -98:
            result = new DeliveryMessage(input);
            break;
        case -93:
            result = new StampsMessage(input);
            break;
        case -97:
            result = new PayloadMessage(input);
            break;
        case -94:
            result = new AckMessage(input);
            break;
        case -95:
            result = new NotifyMessage(input);
            break;
        default:
            result = null;
        }
        return result;
    }

    public MessageFactory() {
        super();
    }

    @Override
    public Message decode(ByteBuffer input) {
        return parseMessage(input);
    }

}
