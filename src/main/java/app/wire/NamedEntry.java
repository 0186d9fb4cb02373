package app.wire;

import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class NamedEntry {
    private String name;
    private ElementLink value;

    public NamedEntry(String name, ElementLink value) {
        assert name != null;
        assert value != null;
        this.name = name;
        this.value = value;
    }

    public void toBytes(ByteBuffer out) {
        BufferCodec.writeUtf16String(name, out);
        value.toBytes(out);
    }

    public static NamedEntry read(ByteBuffer in) {
        String name = BufferCodec.readUtf16String(in);
        ElementLink link = ElementLink.read(in);
        return new NamedEntry(name, link);

    }


}
