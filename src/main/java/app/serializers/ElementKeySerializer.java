/*
 * Adapts ElementKey to the TypeSerializer interface, delegating writing to the key's toBytes and
 * reading to ElementKey.createFromData at the buffer's current position.
 */
package app.serializers;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.persistence.serialization.TypeSerializer;

import java.nio.ByteBuffer;

public class ElementKeySerializer implements TypeSerializer
{
    public boolean supports(Object toWrite)
    {
        return (toWrite instanceof ElementKey);
    }

    public void writeTo(Object toWrite, ByteBuffer dest)
    {
        ElementKey ek = (ElementKey) toWrite;
        ek.toBytes(dest);
    }

    public Object readFrom(ByteBuffer src)
    {
        return ElementKey.createFromData(src);
    }
}
