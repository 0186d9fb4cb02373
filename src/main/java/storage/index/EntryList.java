/*
 * Serializes an array of named entries to a ByteBuffer as a 4-byte count followed by each entry,
 * and reads that same layout back.
 */
package storage.index;

import java.nio.ByteBuffer;

public class EntryList
{
    private NamedEntry[] entries;

    public EntryList(NamedEntry[] entries)
    {
        assert entries!=null;
        this.entries=entries;
    }

    public NamedEntry[] getEntries()
    {
        return entries;
    }

    public void toBytes(ByteBuffer out)
    {
        int len=entries.length;
        out.putInt(len);
        // A zero count writes nothing after the length.
        if(len==0)
            return;

        for(int i=0;i<entries.length;i++){
            entries[i].toBytes(out);
        }
    }

    public static EntryList readFrom(ByteBuffer in)
    {
        int len=in.getInt();
        if(len==0)
            return new EntryList(new NamedEntry[0]);

        NamedEntry[] entries=new NamedEntry[len];
        for(int i=0;i<len;i++){
            entries[i]=NamedEntry.readFrom(in);
        }

        return new EntryList(entries);
    }
}
