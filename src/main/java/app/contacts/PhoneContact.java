/*
 * Carries one UTF-16 string identifier as a contact message, read right after the base Message
 * fields and written back in that same order under type code 53.
 */
package app.contacts;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class PhoneContact extends Message {
    private String id;

    public PhoneContact(ByteBuffer buffer) {
        super(buffer);

        id = BufferCodec.readUtf16String(buffer);
    }

    @Override
    public String getIdentifier() {
        return id;
    }

    @Override
    public byte getType() {
        return 53;
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);

        BufferCodec.writeUtf16String(id, buffer);
    }

}
