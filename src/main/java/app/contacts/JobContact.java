/*
 * Holds a job contact with an id and a name, both UTF-16 strings read after the base Message
 * fields; toBytes writes them in the same id-then-name order under type code 3, and only the id
 * serves as identifier.
 */
package app.contacts;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class JobContact extends Message {
    private String id;
    private String name;

    public JobContact(ByteBuffer buffer) {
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
        return 3;
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);

        BufferCodec.writeUtf16String(id, buffer);
        BufferCodec.writeUtf16String(name, buffer);
    }

}
