/*
 * Pairs a name with a long value and serializes them as a UTF-16 string followed by 8 bytes.
 * Equality and hashing use only the name, so two entries with the same name are treated as the
 * same entry whatever their data.
 */
package storage.index;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;
import java.util.Objects;

public class NamedEntry
{
    private String name;
    private long data;

    public NamedEntry(String name, long data)
    {
        this.name=name;
        this.data=data;
    }

    public String getName()
    {
        return name;
    }

    public void toBytes(ByteBuffer out)
    {
        BufferCodec.writeUtf16String(this.name, out);
        out.putLong(data);
    }
    
    public static NamedEntry readFrom(ByteBuffer in)
    {
        String name=BufferCodec.readUtf16String(in);
        long data=in.getLong();
        return new NamedEntry(name, data);
    }
    
    @Override
    public boolean equals(Object o)
    {
        // The data field is ignored here, so hash-based collections keep at most one entry per
        // name.
        if (!(o instanceof NamedEntry))
            return false;
        NamedEntry e=(NamedEntry) o;
        return e.name.equals(name);
    }

    @Override
    public int hashCode()
    {
        // Objects.hashCode returns 0 for a null name.
        return Objects.hashCode(name);
    }
}
