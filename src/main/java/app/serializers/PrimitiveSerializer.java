/*
 * Encodes boxed Java primitives as a one-byte type tag followed by the value in the buffer's byte
 * order, and decodes by switching on that tag. Booleans carry their value in the tag itself and
 * have no payload.
 */
package app.serializers;

import java.nio.ByteBuffer;

import com.lanladex.common.persistence.serialization.TypeSerializer;

public class PrimitiveSerializer implements TypeSerializer
{
    public boolean supports(Object toWrite)
    {
        if (toWrite instanceof Integer) return true;
        if (toWrite instanceof Long) return true;
        if (toWrite instanceof Byte) return true;
        if (toWrite instanceof Boolean) return true;
        if (toWrite instanceof Short) return true;
        if (toWrite instanceof Float) return true;
        if (toWrite instanceof Double) return true;
        if (toWrite instanceof Character) return true;
        return false;
    }

    public void writeTo(Object toWrite, ByteBuffer dest)
    {
        if (toWrite instanceof Integer)
        {
            // Tag 1 is followed by four bytes, so Integer 5 takes five bytes in total.
            dest.put((byte) 1);
            dest.putInt(((Integer) toWrite).intValue());
        }
        else if (toWrite instanceof Long)
        {
            dest.put((byte) 2);
            dest.putLong(((Long) toWrite).longValue());
        }
        else if (toWrite instanceof Byte)
        {
            dest.put((byte) 3);
            dest.put(((Byte) toWrite).byteValue());
        }
        else if (toWrite instanceof Boolean)
        {
            // True is tag 8 and false is tag 9, each a single byte with nothing after it.
            dest.put(((Boolean) toWrite).booleanValue() ? (byte) 8 : (byte) 9);
        }
        else if (toWrite instanceof Short)
        {
            dest.put((byte) 4);
            dest.putShort(((Short) toWrite).shortValue());
        }
        else if (toWrite instanceof Float)
        {
            dest.put((byte) 5);
            dest.putFloat(((Float) toWrite).floatValue());
        }
        else if (toWrite instanceof Double)
        {
            dest.put((byte) 6);
            dest.putDouble(((Double) toWrite).doubleValue());
        }
        else if (toWrite instanceof Character)
        {
            dest.put((byte) 7);
            dest.putChar(((Character) toWrite).charValue());
        }
        else
        {
            // supports admits exactly the types handled above, so this branch is reached only when
            // writeTo is called without checking supports; with assertions off nothing is written.
            assert false;
        }
    }

    public Object readFrom(ByteBuffer src)
    {
        byte type = src.get();
        // Tags match those written above: 1 int, 2 long, 3 byte, 4 short, 5 float, 6 double, 7
        // char, 8 true, 9 false.
        switch (type)
        {
            case 1:
                return Integer.valueOf(src.getInt());
            case 2:
                return Long.valueOf(src.getLong());
            case 3:
                return Byte.valueOf(src.get());
            case 4:
                return Short.valueOf(src.getShort());
            case 5:
                return Float.valueOf(src.getFloat());
            case 6:
                return Double.valueOf(src.getDouble());
            case 7:
                return Character.valueOf(src.getChar());
            case 8:
                return Boolean.TRUE;
            case 9:
                return Boolean.FALSE;
            default:
                // An unknown tag fails the assertion when assertions are enabled; otherwise it
                // returns null after consuming only the tag byte.
                assert false;
                return null;
        }
    }
}
