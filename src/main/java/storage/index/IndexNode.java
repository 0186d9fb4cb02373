/*
 * A record of exactly seven entry lists plus a last-changed time. It serializes as the seven lists
 * in order followed by an 8-byte timestamp, and readFrom parses that same order back.
 */
package storage.index;

import com.lanladex.common.publik.SizedRecord;

import java.nio.ByteBuffer;

public class IndexNode extends SizedRecord
{
    private EntryList[] children=new EntryList[7];
    private long lastChanged;

    public IndexNode(EntryList[] data, long lastChanged)
    {
        super(lastChanged);
        assert data!=null;
        // The data array must have at least seven slots and none of them null, since toBytes
        // writes all seven.
        for(int i=0;i<7;i++)
            assert data[i]!=null;
        this.children=data;
        this.lastChanged=lastChanged;
    }

    /**
     * Valid indexes are 0 to 6. Any other value throws ArrayIndexOutOfBoundsException.
     */
    public EntryList getChild(byte index)
    {
        return children[index];
    }

    public void toBytes(ByteBuffer out)
    {
        for(int i=0;i<7;i++){
            children[i].toBytes(out);
        }
        out.putLong(lastChanged);
    }

    public static IndexNode readFrom(ByteBuffer in)
    {
        EntryList[] data=new EntryList[7];
        for(int i=0;i<7;i++)
            data[i]=EntryList.readFrom(in);

        long lastChanged=in.getLong();

        return new IndexNode(data,lastChanged);
    }

}
