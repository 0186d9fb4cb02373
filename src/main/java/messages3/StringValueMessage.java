/*
 * Type-83 protocol message carrying one optional string to a TagListener's onTag. After the
 * superclass's part, the string is a presence byte plus, when set, its BufferCodec form.
 */
package messages3;

import app.identity.rpc.TagListener;
import com.lanladex.common.tools.BufferCodec;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class StringValueMessage extends ProtocolMessage {
    private String text;

    public StringValueMessage(String text) {
        this.text = text;
    }

    @Override
    public void dispatch(Object proxy) {
        ((TagListener) proxy).onTag(text);
    }

    @Override
    public byte getType() {
        return 83;
    }

    public StringValueMessage(ByteBuffer in) {
        super(in);
        assert in != null;
        // Any nonzero byte counts as present, though toBytes only writes 0 or 1.
        if (in.get() == 0) {
            text = null;
        } else {
            text = BufferCodec.readUtf16String(in);
        }
    }

    @Override
    public void toBytes(ByteBuffer out) {
        super.toBytes(out);
        assert out != null;
        // Null stays null across a round trip, so onTag may be called with null.
        if (text == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            BufferCodec.writeUtf16String(text, out);
        }
    }

    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\tstring0: " + text + "\n";
        return result;
    }

}
