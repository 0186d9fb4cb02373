/*
 * Serializes a search element of seven fields as a reply with type code 4 and also serves as its
 * own SearchStatusCallback. The buffer constructor and toBytes walk the same order after the base
 * header: flags, enabled, tag, key, count, offset, text, so any change to one must be mirrored in
 * the other. The flag array, key and text each sit behind a presence byte. A status update is
 * wrapped in a SearchAnswerTwo and kept in answer.
 */
package net.search.answer;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import metadata.RootDescriptor;
import app.search.SearchStatusCallback;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class SearchElementWithChild extends SearchMessage implements SearchStatusCallback {
    private ElementKey elementKey;
    private String text;
    private byte tag;
    private int count;
    private int offset;
    private boolean[] flags;
    private boolean enabled;
    /**
     * Set only by onSearchStatus; toBytes and toString leave it out, so it does not survive a
     * round trip through a buffer.
     */
    private SearchAnswerTwo answer;
    
    /**
     * The flags array is stored as given with no copy, so later changes by the caller show up in
     * what toBytes writes.
     */
    public SearchElementWithChild(ElementKey elementKey, String text, byte tag, int count, int offset, boolean[] flags, boolean enabled) {
        this.elementKey = elementKey;
        this.text = text;
        this.tag = tag;
        this.count = count;
        this.offset = offset;
        this.flags = flags;
        this.enabled = enabled;
    }
    
    @Override
    public byte getType() {
        return 4;
    }
    
    @Override
    public void onSearchStatus(RootDescriptor result) {
        this.answer = new SearchAnswerTwo(result);
    }
    
    /**
     * Always throws NotPossibleException, so no caller may ask this message for a partitioning
     * key.
     */
    @Override
    public PartitioningKey getResult() {
        throw new NotPossibleException();
    }
    
    public SearchElementWithChild(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        // A zero byte leaves flags null; any other value is followed by a count and that many
        // booleans.
        if (buffer.get() != 0) {
            int size = BufferCodec.readCompactInt(buffer);
            // Checks the count against the bytes left before allocating, so a corrupt count cannot
            // create a huge array; for example, a count of 50 with 10 bytes left throws
            // BufferUnderflowException.
            if (size < 0 || size > buffer.remaining()) {
                throw new BufferUnderflowException();
            }
            this.flags = new boolean[size];
            
            for (int i = 0; i < size; ++i) {
                boolean value = BufferCodec.readBoolean(buffer);
                this.flags[i] = value;
            }
        } else {
            this.flags = null;
        }
        
        this.enabled = BufferCodec.readBoolean(buffer);
        this.tag = BufferCodec.readByte(buffer);
        if (buffer.get() == 0) {
            this.elementKey = null;
        } else {
            this.elementKey = ElementKey.createFromData(buffer);
        }
        
        this.count = BufferCodec.readIntValue(buffer);
        this.offset = BufferCodec.readIntValue(buffer);
        if (buffer.get() == 0) {
            this.text = null;
        } else {
            this.text = BufferCodec.readUtf16String(buffer);
        }
        
    }
    
    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        // Example: flags {true, false} is written as byte 1, the length 2, then two booleans; a
        // null array is the single byte 0, unlike an empty array, which is written as 1 and length
        // 0.
        if (this.flags != null) {
            buffer.put((byte) 1);
            BufferCodec.putVarInt(this.flags.length, buffer);
            boolean[] values;
            int length = (values = this.flags).length;
            
            for (int i = 0; i < length; ++i) {
                boolean value = values[i];
                BufferCodec.putBoolean(value, buffer);
            }
        } else {
            buffer.put((byte) 0);
        }
        
        BufferCodec.putBoolean(this.enabled, buffer);
        BufferCodec.putByte(this.tag, buffer);
        // The key goes behind a presence byte so the reader can restore null without calling
        // ElementKey.createFromData.
        if (this.elementKey == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.elementKey.toBytes(buffer);
        }
        
        BufferCodec.putInt(this.count, buffer);
        BufferCodec.putInt(this.offset, buffer);
        if (this.text == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            BufferCodec.writeUtf16String(this.text, buffer);
        }
        
    }
    
    @Override
    public String toString() {
        String result = super.toString();
        // A null flag array prints no line, while an empty one prints a header showing length 0.
        if (this.flags != null) {
            result = result + "\t\tboolean[" + this.flags.length + "]:\n";
            boolean[] values;
            int length = (values = this.flags).length;
            
            for (int i = 0; i < length; ++i) {
                boolean value = values[i];
                result = result + "\t\t\tvar2: " + value + "\n";
            }
        }
        
        result = result + "\t\tboolean7: " + this.enabled + "\n";
        result = result + "\t\tbyte3: " + this.tag + "\n";
        result = result + "\t\telementkey1: " + this.elementKey + "\n";
        result = result + "\t\tint4: " + this.count + "\n";
        result = result + "\t\tint5: " + this.offset + "\n";
        result = result + "\t\tstring2: " + this.text + "\n";
        return result;
    }
}
