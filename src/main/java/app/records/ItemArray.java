/*
 * Encodes an array of TimedEntry as a four-byte count followed by each entry's own encoding in
 * order, and decodes the same layout back into a new ItemArray.
 */
package app.records;

import java.nio.ByteBuffer;

public class ItemArray
{
    private TimedEntry[] elements;

    public ItemArray(TimedEntry[] elements)
    {
        assert elements != null;
        this.elements = elements;
    }

    public void toBytes(ByteBuffer dest)
    {
        int sz = elements.length;
        dest.putInt(sz);
        if (sz == 0) return;
        for (int i = 0; i < elements.length; i++) elements[i].toBytes(dest);
    }

    public static ItemArray readFrom(ByteBuffer src)
    {
        int size = src.getInt();
        // A zero count reads no entry bytes and yields an empty array.
        if (size == 0) return new ItemArray(new TimedEntry[0]);
        TimedEntry[] rv = new TimedEntry[size];
        for (int i = 0; i < rv.length; i++)
        {
            rv[i] = TimedEntry.read(src);
        }
        return new ItemArray(rv);
    }
}
