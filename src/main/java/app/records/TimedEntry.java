/*
 * Holds one labelled, timestamped entry with a locked flag and encodes it as a UTF-16 label via
 * BufferCodec, an eight-byte time, then one flag byte; read consumes the fields in the same order.
 */
package app.records;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class TimedEntry
{
    private String label;
    private long time;
    private boolean locked;

    public TimedEntry(String label, long time, boolean locked)
    {
        this.label = label;
        this.time = time;
        this.locked = locked;
    }

    public void toBytes(ByteBuffer dest)
    {
        BufferCodec.writeUtf16String(label, dest);
        dest.putLong(time);
        // a zero byte marks a set flag
        if (locked)
        {
            dest.put((byte) 0);
        }
        else
        {
            dest.put((byte) 1);
        }
    }

    public static TimedEntry read(ByteBuffer src)
    {
        String label = BufferCodec.readUtf16String(src);
        long time = src.getLong();
        boolean locked;
        // Only a zero byte decodes as locked, so any nonzero value, not just 1, reads as unlocked.
        if (src.get() == 0)
        {
            locked = true;
        }
        else
        {
            locked = false;
        }

        return new TimedEntry(label, time, locked);
    }
}
