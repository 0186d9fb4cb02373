/*
 * Holds an id and a display name as a contact, built directly or from a buffer after the base
 * Message fields, and written back id first, then name, under type code 2.
 */
package app.contacts;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class NamedContact extends Message {
    private String id;
    private String name;

    public NamedContact(String id) {
        // Supplies an empty name so toBytes has a non-null name to write.
        this(id, "");
    }

    public NamedContact(String id, String name) {
        this.id = id;
        this.name = name;
        // Both checks run only when assertions are enabled.
        assert id != null;
        assert name != null;
    }

    public NamedContact(ByteBuffer buffer) {
        super(buffer);
        id = BufferCodec.readUtf16String(buffer);
        name = BufferCodec.readUtf16String(buffer);
    }

    @Override
    public String getIdentifier() {
        return id;
    }

    @Override
    public byte getType() {
        return 2;
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);

        BufferCodec.writeUtf16String(id, buffer);
        BufferCodec.writeUtf16String(name, buffer);
    }

}
