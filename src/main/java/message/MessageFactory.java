/*
 * Turns a buffer into a Message by delegating to a static, settable instance's parseBody. With no
 * instance installed, or when an instance does not override parseBody, it throws an error naming
 * the peeked type byte.
 */
package message;

import com.lanladex.common.exception.ApplicationRuntimeException;

import java.nio.ByteBuffer;

import protocol.codec.Message;

public class MessageFactory {
    static public MessageFactory instance;

    static public Message parse(ByteBuffer buffer) {
        if (instance == null) {
            byte type = Message.peekType(buffer);
            throw new ApplicationRuntimeException("unknown message type: " + type);
        } else {
            return instance.parseBody(buffer);
        }
    }

    protected Message parseBody(ByteBuffer buffer) {
        byte type = Message.peekType(buffer);
        throw new ApplicationRuntimeException("unknown message type: " + type);
    }

}
