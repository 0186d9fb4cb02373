package app.wire;

import com.lanladex.common.publik.SizedRecord;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class EntryBatch extends SizedRecord {
    byte kind;
    private ArrayList entries = new ArrayList();


    public EntryBatch(long id, byte kind) {
        super(id);
        this.kind = kind;

    }

    public void add(NamedEntry entry) {
        assert entry != null;
        entries.add(entry);
    }

    public void toBytes(ByteBuffer out) {
        out.put(kind);
        writeSize(out);

        int len = entries.size();
        out.putInt(len);
        if (len == 0) return;
        for (int i = 0; i < len; i++)
            ((NamedEntry) entries.get(i)).toBytes(out);

    }

    public static EntryBatch read(ByteBuffer in) {
        byte kind = in.get();
        long pos = in.getLong();
        EntryBatch self = new EntryBatch(pos, kind);
        int len = in.getInt();
        for (int i = 0; i < len; i++)
            self.add(NamedEntry.read(in));
        return self;
    }

}
