/*
 * Reads and writes a message holding two optional strings, each written as a presence byte
 * followed, when present, by the string. The buffer constructor reads them in the order toBytes
 * writes them after the superclass part. onNotify wraps the received AccountMessage in a new
 * AbstractCodeMessage kept in extraData, and getResult always throws.
 */
package messages3;

import app.identity.rpc.NotifyListener;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import protocol.messages.AccountMessage;

import java.nio.ByteBuffer;

public class DualStringMessage extends AbstractMessage implements NotifyListener {

    private String text1;
    private String text2;

    private AbstractCodeMessage extraData;

    @Override
    public byte getType() {
        return 118;
    }

    @Override
    public void onNotify(AccountMessage code) {
        this.extraData = new AbstractCodeMessage(code);
    }

    @Override
    public PartitioningKey getResult() {
        // Always throws NotPossibleException, so no partitioning key comes from this message.
        throw new NotPossibleException();
    }

    public DualStringMessage(ByteBuffer buffer) {

        super(buffer);
        assert (buffer != null);

        // Zero means the string is absent and nothing more is read for it, while any other value
        // means a UTF-16 string follows.
        if (buffer.get() == 0) {
            this.text1 = null;
        } else {
            this.text1 = BufferCodec.readUtf16String(buffer);
        }

        if (buffer.get() == 0) {
            this.text2 = null;
        } else {
            this.text2 = BufferCodec.readUtf16String(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {

        super.toBytes(buffer);
        assert (buffer != null);

        if (this.text1 == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            BufferCodec.writeUtf16String(this.text1, buffer);
        }

        if (this.text2 == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            BufferCodec.writeUtf16String(this.text2, buffer);
        }
    }

    @Override
    public String toString() {
        String out = super.toString();
        out = out + "\t\tstring1: " + this.text1 + "\n";
        out = out + "\t\tstring2: " + this.text2 + "\n";
        return out;
    }
}
