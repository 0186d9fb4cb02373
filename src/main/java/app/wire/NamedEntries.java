package app.wire;

import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.publik.SizedRecord;
import com.lanladex.common.tools.BufferCodec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class NamedEntries extends SizedRecord {

    private String[] names;
    private ElementLink[] values;


    public NamedEntries(ByteBuffer in) {
        byte ver = in.get();
        assert ver == 1;
        int len = in.getInt();
        if (len < 0 || len > in.remaining()) {
            throw new BufferUnderflowException();
        }
        names = new String[len];
        values = new ElementLink[len];
        for (int c = 0; c < len; c++) {
            names[c] = BufferCodec.readUtf16String(in);
            values[c] = ElementLink.read(in);
        }
        readSize(in);
    }


    public void toBytes(ByteBuffer out) {

        final int len = names.length;
        out.put((byte) 1);
        out.putInt(len);

        for (int c = 0; c < len; c++) {
            BufferCodec.writeUtf16String(names[c], out);
            values[c].toBytes(out);
        }
        writeSize(out);
    }


    public static NamedEntries read(ByteBuffer in) {
        return new NamedEntries(in);
    }


}
