/*
 * Type-33 protocol message carrying one optional string and handing it to a TokenListener's
 * onToken on dispatch. The string follows the superclass's part behind a presence byte.
 */
package messages3;

import app.identity.rpc.TokenListener;
import com.lanladex.common.tools.BufferCodec;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class StringMessage2 extends ProtocolMessage {
    private String text;

    public StringMessage2(String text) {
        this.text = text;
    }

    @Override
    public void dispatch(Object proxy) {
        ((TokenListener) proxy).onToken(text);
    }

    @Override
    public byte getType() {
        return 33;
    }

    public StringMessage2(ByteBuffer in) {
        super(in);
        assert in != null;
        // A 0 byte leaves the text null, and any other byte means a BufferCodec string follows.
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
        // A null text is sent as the single byte 0, so onToken on the receiving side gets null.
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
