/*
 * Type-56 message holding an optional ElementKey and an optional BufferCodec string, each preceded
 * by a presence byte and written after the superclass's part. The key always comes before the
 * text, in both the reading constructor and toBytes, so the two must change together. As a
 * NameListener it stores a StringMessage3 built from each name it receives, and that field stays
 * outside the byte form.
 */
package messages3;

import app.identity.rpc.NameListener;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class ElementKeyStringMessage extends AbstractMessage implements
        NameListener {
    private String text;

    private ElementKey elementKey;

    private StringMessage3 value;

    @Override
    public byte getType() {
        return 56;
    }

    public void onName(String value) {
        this.value = new StringMessage3(value);
    }

    @Override
    public PartitioningKey getPartitioningKey() {
        throw new NotPossibleException();
    }

    public ElementKeyStringMessage(ByteBuffer in) {
        super(in);
        assert in != null;
        if (in.get() == 0) {
            elementKey = null;
        } else {
            elementKey = ElementKey.createFromData(in);
        }
        // This second presence byte is read only after the key's bytes have been fully consumed.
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
        if (elementKey == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            elementKey.toBytes(out);
        }
        if (text == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            BufferCodec.writeUtf16String(text, out);
        }
    }

    /**
     * With both fields null the output ends with two lines, "elementkey2: null" and "string1:
     * null", each tab-indented.
     */
    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\telementkey2: " + elementKey + "\n";
        result += "\t\tstring1: " + text + "\n";
        return result;
    }

}
