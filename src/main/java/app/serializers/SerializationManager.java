/*
 * Serializes SerialObject values whose encoding starts with a two-byte type id, and reads them
 * back by peeking that id so TypeRegistry can create an empty instance that then reads itself.
 * Byte-array output goes through a shared GrowableBufferWriter, with PendingWrite calling back
 * into writeTo so the writer can retry with larger buffers.
 */
package app.serializers;

import java.nio.ByteBuffer;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.compiler.serialization.TypeRegistry;
import com.lanladex.common.persistence.serialization.TypeSerializer;

import solrira.serializer.ISerializer;

public class SerializationManager implements TypeSerializer, ISerializer
{
    private GrowableBufferWriter writer = new GrowableBufferWriter(4096);

    public boolean supports(Object toWrite)
    {
        return toWrite instanceof SerialObject;
    }

    public void writeTo(Object toWrite, ByteBuffer dest)
    {
        int pos = dest.position();
        SerialObject w = (SerialObject) toWrite;
        w.toBytes(dest);
        // The object's own bytes must begin with its type id, because readFrom depends on it.
        assert (dest.getShort(pos) == w.getType());
    }

    public SerialObject readFrom(ByteBuffer src)
    {
        // The absolute getShort leaves the position unchanged, so the new instance's readFrom also
        // sees the id.
        SerialObject rv = TypeRegistry.create(src.getShort(src.position()));
        rv.readFrom(src);
        return rv;
    }

    public SerialObject deserialize(byte[] bArray)
    {
        return (bArray == null ? null : readFrom(ByteBuffer.wrap(bArray)));
    }

    public SerialObject deserialize(byte[] src, int ofs, int len)
    {
        return (src == null ? null : readFrom(ByteBuffer.wrap(src, ofs, len)));
    }

    public byte[] serialize(Object obj)
    {
        ByteBuffer temp = toBuffer(obj);
        byte[] rv = new byte[temp.remaining()];
        temp.get(rv);
        return rv;
    }

    public ByteBuffer toBuffer(Object obj)
    {
        ByteBuffer rv = writer.toBuffer(new PendingWrite(this, obj));
        // The writer returns the buffer positioned after the data; flipping makes the written
        // bytes readable from zero.
        rv.flip();
        return rv;
    }

    public SerialObject fromBytes(byte[] b, int ofs)
    {
        // Decodes from ofs through to the end of the array.
        return deserialize(b, ofs, b.length - ofs);
    }

    public byte[] toByteArray(SerialObject obj)
    {
        return serialize(obj);
    }

    public byte[] toBytes(Object obj)
    {
        return toByteArray((SerialObject) obj);
    }
}
