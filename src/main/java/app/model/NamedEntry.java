/*
 * Pairs a name with a long stamp. The name is written with BufferCodec's UTF-16 writer and
 * followed by the 8-byte stamp, and fromBytes reads them back in that order.
 */
package app.model;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class NamedEntry {
    private String name;
    private long stamp;

    public NamedEntry(String name, long stamp) {
        this.name = name;
        this.stamp = stamp;
    }

    public String getName() {
        return name;
    }

    public void toBytes(ByteBuffer buffer) {
        BufferCodec.writeUtf16String(name, buffer);
        buffer.putLong(stamp);
    }

    public static NamedEntry fromBytes(ByteBuffer buffer) {
        String name = BufferCodec.readUtf16String(buffer);
        long stamp = buffer.getLong();
        return new NamedEntry(name, stamp);
    }
}
