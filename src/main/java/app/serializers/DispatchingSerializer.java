/*
 * Writes a Message as one type byte from getInvalidType followed by the message's own bytes, and
 * reads by using that byte to pick a registered MessageDecoder.
 */
package app.serializers;

import protocol.codec.Message;
import protocol.codec.MessageDecoder;

import com.lanladex.common.persistence.serialization.TypeSerializer;

import java.nio.ByteBuffer;

public class DispatchingSerializer implements TypeSerializer
{
    /**
     * Only type bytes 0 and 1 have slots, and a type must be registered before readFrom meets it.
     */
    private MessageDecoder[] handlers = new MessageDecoder[2];

    public void register(byte type, MessageDecoder handler)
    {
        assert handlers[type] == null;
        handlers[type] = handler;
    }

    public boolean supports(Object toWrite)
    {
        if (toWrite instanceof Message)
        {
            Message m = (Message) toWrite;
            // A value of -1 means the message has no type byte to dispatch on, so it is not
            // accepted here.
            if (m.getInvalidType() != -1) return true;
        }
        return false;
    }

    public void writeTo(Object toWrite, ByteBuffer dest)
    {
        Message m = (Message) toWrite;
        byte type = m.getInvalidType();
        assert type != -1;
        dest.put(type);
        m.toBytes(dest);
    }

    public Object readFrom(ByteBuffer src)
    {
        byte type = src.get();
        return handlers[type].decode(src);
    }
}
