/*
 * Adapts HashKey to TypeSerializer, writing through the key's toBytes and reading back with
 * HashKey.createFromData from the buffer's current position.
 */
package app.serializers;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.persistence.serialization.TypeSerializer;

import java.nio.ByteBuffer;

public class HashKeySerializer implements TypeSerializer
{
    public boolean supports(Object toWrite)
    {
        return (toWrite instanceof HashKey);
    }

    public void writeTo(Object toWrite, ByteBuffer dest)
    {
        HashKey k = (HashKey) toWrite;
        k.toBytes(dest);
    }

    public Object readFrom(ByteBuffer src)
    {
        return HashKey.createFromData(src);
    }
}
