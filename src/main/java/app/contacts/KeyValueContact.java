/*
 * Pairs a name with a value in a contact whose type code is stored per instance rather than fixed.
 * The value acts as identifier, and both strings follow the base Message fields, name first, in
 * the binary form.
 */
package app.contacts;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class KeyValueContact extends Message {
    private byte type;
    private String name;
    private String value;

    public KeyValueContact(String name, String value, byte type) {
        super();

        this.type = type;
        this.name = name;
        this.value = value;
    }

    public KeyValueContact(ByteBuffer buffer) {
        super(buffer);
        name = BufferCodec.readUtf16String(buffer);
        value = BufferCodec.readUtf16String(buffer);
    }

    @Override
    protected void checkType(byte type) {
        assert (type >= 101);
        this.type = type;
    }

    @Override
    public String getIdentifier() {
        return value;
    }

    public String getName() {
        return name;
    }

    @Override
    public byte getType() {
        return type;
    }

    @Override
    public boolean equals(Object other) {
        // Two contacts that pass the base equality still differ when their names differ.
        if (super.equals(other)) {
            return ((KeyValueContact) other).getName().equals(getName());
        }
        else return false;
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);

        BufferCodec.writeUtf16String(name, buffer);
        BufferCodec.writeUtf16String(value, buffer);
    }

}
