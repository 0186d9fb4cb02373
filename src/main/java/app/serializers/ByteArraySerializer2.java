/*
 * Type serializer for raw byte arrays that writes the bytes with no length prefix.
 */
package app.serializers;

import java.nio.ByteBuffer;

import com.lanladex.common.persistence.serialization.TypeSerializer;

public class ByteArraySerializer2 implements TypeSerializer
{
    public boolean supports(Object toWrite)
    {
        return toWrite instanceof byte[];
    }

    public void writeTo(Object toWrite, ByteBuffer dest)
    {
        dest.put((byte[]) toWrite);
    }

    public Object readFrom(ByteBuffer src)
    {
        // Because there is no prefix, reading takes every remaining byte, so the array must end
        // its buffer.
        byte[] dest = new byte[src.remaining()];
        src.get(dest);
        return dest;
    }
}
