/*
 * Record holding exactly seven ItemArray parts plus a time passed to SizedRecord; toBytes writes
 * the output of writeSize and then the seven parts in index order, and read rebuilds them.
 */
package app.records;

import com.lanladex.common.publik.SizedRecord;

import java.nio.ByteBuffer;

public class Snapshot extends SizedRecord
{
    private ItemArray[] parts = new ItemArray[7];

    public Snapshot(ItemArray[] parts, long time)
    {
        super(time);
        assert parts != null;
        for (int i = 0; i < 7; i++)
        {
            assert parts[i] != null;
        }
        this.parts = parts;
    }

    public void toBytes(ByteBuffer dest)
    {
        writeSize(dest);
        for (int i = 0; i < 7; i++)
        {
            parts[i].toBytes(dest);
        }
    }

    public static Snapshot read(ByteBuffer src)
    {
        // Reading expects a leading long time value, then seven count-prefixed arrays in the same
        // order toBytes writes them.
        long time = src.getLong();
        ItemArray[] parts = new ItemArray[7];
        for (int i = 0; i < 7; i++)
        {
            parts[i] = ItemArray.readFrom(src);
        }
        return new Snapshot(parts, time);
    }
}
