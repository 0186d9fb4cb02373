/*
 * Wire message holding an optional byte array and an optional ElementKey, written after the
 * AbstractMessage header in that order, each preceded by a presence byte. The decoding constructor
 * and toBytes must keep the same field order. Only onLogout sets the helper field, and the
 * encoding neither writes nor reads it. Asking for a partitioning key always throws
 * NotPossibleException.
 */
package messages3;

import app.identity.rpc.LogoutListener;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ByteArrayMessage extends AbstractMessage implements LogoutListener {

    private ElementKey     elementKey;
    private byte[]           data;

    
    private RefreshMessage helper;
    @Override
    public byte getType() {
        return 20;
    }
    
    public void onLogout() {
        this.helper = new RefreshMessage();
    }
    
    @Override
    public PartitioningKey getPartitioningKey() {
        throw new NotPossibleException();
    }

    public ByteArrayMessage(ByteBuffer buf) {
        super(buf);
        assert buf != null;
        if (buf.get() == 0) {
            this.data = null;
        } else {
            int dataLength = BufferCodec.readCompactInt(buf);
            // Rejects a negative length, or one larger than the bytes left, before allocating: a
            // prefix of 500 with 20 bytes remaining throws BufferUnderflowException instead of
            // creating a 500-byte array.
            if (dataLength < 0 || dataLength > buf.remaining()) {
                throw new BufferUnderflowException();
            }
            this.data = new byte[dataLength];
            buf.get(this.data);
        }
        if (buf.get() == 0) {
            this.elementKey = null;
        } else {
            this.elementKey = ElementKey.createFromData(buf);
        }
    }
    
    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (this.data == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            // The length prefix goes before the raw bytes so the reader knows how many to copy.
            BufferCodec.putVarInt(this.data.length, buffer);
            buffer.put(this.data);
        }
        if (this.elementKey == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.elementKey.toBytes(buffer);
        }
    }
    
    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\tbyte2: " + this.data + "\n";
        result += "\t\telementkey1: " + this.elementKey + "\n";
        return result;
    }

}
