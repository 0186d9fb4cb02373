/*
 * Message holding an optional ElementKey followed by four optional strings, encoded after the
 * AbstractMessage header as one presence byte per field plus UTF-16 string bodies. The decoding
 * constructor reads the fields in the exact order toBytes writes them, so the four strings are
 * positional and only their position tells them apart on the wire. onMounted swaps in a fresh
 * ResetMessage handler that the encoding never touches, and getPartitioningKey always throws.
 */
package messages3;

import app.identity.rpc.MountListener;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class ElementKeyStringsMessage extends AbstractMessage implements MountListener {

    private ElementKey     elementKey;
    private String         firstString;
    private String         secondString;
    private String         thirdString;
    private String         fourthString;

    
    /**
     * Reset on each onMounted call; kept out of both the decoding constructor and toBytes.
     */
    private ResetMessage handler;
    @Override
    public byte getType() {
        return 102;
    }
    
    public void onMounted() {
        this.handler = new ResetMessage();
    }
    
    @Override
    public PartitioningKey getPartitioningKey() {
        throw new NotPossibleException();
    }

    public ElementKeyStringsMessage(ByteBuffer buf) {
        super(buf);
        assert buf != null;
        if (buf.get() == 0) {
            this.elementKey = null;
        } else {
            this.elementKey = ElementKey.createFromData(buf);
        }
        // Each string has its own flag, so any subset of the four can be null independently; for
        // example, string flags 1,0,1,0 give the first and third strings and leave the second and
        // fourth null.
        if (buf.get() == 0) {
            this.firstString = null;
        } else {
            this.firstString = BufferCodec.readUtf16String(buf);
        }
        if (buf.get() == 0) {
            this.secondString = null;
        } else {
            this.secondString = BufferCodec.readUtf16String(buf);
        }
        if (buf.get() == 0) {
            this.thirdString = null;
        } else {
            this.thirdString = BufferCodec.readUtf16String(buf);
        }
        if (buf.get() == 0) {
            this.fourthString = null;
        } else {
            this.fourthString = BufferCodec.readUtf16String(buf);
        }
    }
    
    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (this.elementKey == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.elementKey.toBytes(buffer);
        }
        // writeUtf16String and readUtf16String are the paired codec calls; changing one without
        // the other would misalign every field that follows.
        if (this.firstString == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            BufferCodec.writeUtf16String(this.firstString, buffer);
        }
        if (this.secondString == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            BufferCodec.writeUtf16String(this.secondString, buffer);
        }
        if (this.thirdString == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            BufferCodec.writeUtf16String(this.thirdString, buffer);
        }
        if (this.fourthString == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            BufferCodec.writeUtf16String(this.fourthString, buffer);
        }
    }
    
    @Override
    public String toString() {
        String result = super.toString();
        // The labels are positional indices, not field names: string2 is firstString through to
        // string5 for fourthString.
        result += "\t\telementkey1: " + this.elementKey + "\n";
        result += "\t\tstring2: " + this.firstString + "\n";
        result += "\t\tstring3: " + this.secondString + "\n";
        result += "\t\tstring4: " + this.thirdString + "\n";
        result += "\t\tstring5: " + this.fourthString + "\n";
        return result;
    }

}
