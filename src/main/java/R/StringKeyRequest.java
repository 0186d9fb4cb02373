/*
 * Request message that encodes an optional ElementKey and an optional string after the superclass
 * fields, each behind its own presence byte, and reads them back in that order. As an
 * AccessListener it wraps a received RootDescriptor in a SearchAnswer held in a private field, and
 * getResult always throws.
 */
package R;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import metadata.RootDescriptor;
import search.api.AccessListener;

import java.nio.ByteBuffer;

public class StringKeyRequest extends BaseRequest implements AccessListener {
    private ElementKey elementKey;
    private String text;

    @Override
    public byte getType() {
        return 14;
    }

    public void onAccess(RootDescriptor element) {
        // Each call overwrites the previous answer with a new SearchAnswer built from the
        // descriptor.
        this.answer = new SearchAnswer(element);
    }

    private SearchAnswer answer;

    @Override
    public PartitioningKey getResult() {
        throw new NotPossibleException();
    }

    /**
     * Constructor used for deserialization
     *
     * @param buffer The buffer to read from
     */
    public StringKeyRequest(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;

        if (buffer.get() == 0) {
            // Nothing saved
            this.elementKey = null;
        } else {
            this.elementKey = ElementKey.createFromData(buffer);
        }

        // The string has its own presence byte, so a null text stays null after a round trip
        // instead of being written as characters.
        if (buffer.get() == 0) {
            this.text = null;
        } else {
            this.text = BufferCodec.readUtf16String(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        // The superclass part comes first because the constructor's super(buffer) reads it before
        // the key.
        super.toBytes(buffer);
        assert buffer != null;

        if (this.elementKey == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.elementKey.toBytes(buffer);
        }

        // Example: a null key with text "x" produces 0, 1, and then the UTF-16 encoding of "x".
        if (this.text == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            BufferCodec.writeUtf16String(this.text, buffer);
        }
    }

    @Override
    public String toString() {
        String str = super.toString();

        str += "\t\t" + "elementkey1: " + this.elementKey + "\n";
        str += "\t\t" + "string2: " + this.text + "\n";

        return str;
    }
}
