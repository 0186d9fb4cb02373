/*
 * Serializes any Serializable object with standard Java object streams, writing the stream bytes
 * into the buffer with no length prefix.
 */
package app.serializers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;

import com.lanladex.common.persistence.serialization.TypeSerializer;

public class JavaObjectSerializer implements TypeSerializer
{
    public boolean supports(Object toWrite)
    {
        return toWrite instanceof Serializable;
    }

    public void writeTo(Object toWrite, ByteBuffer dest) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(256);
        new ObjectOutputStream(bos).writeObject(toWrite);
        dest.put(bos.toByteArray());
    }

    public Object readFrom(ByteBuffer src) throws IOException
    {
        try
        {
            // Reading needs a buffer with an accessible backing array and treats all remaining
            // bytes as one object stream.
            byte[] buff = src.array();
            ByteArrayInputStream bis = new ByteArrayInputStream(buff, src.position(),
                    src.remaining());
            // The buffer is marked fully consumed before decoding, so it ends at its limit even if
            // readObject fails.
            src.position(src.limit());

            return new ObjectInputStream(bis).readObject();
        }
        catch (ClassNotFoundException e)
        {
            // A missing class is reported as an IOException that keeps only the message.
            throw new IOException(e.getMessage());
        }
    }
}
