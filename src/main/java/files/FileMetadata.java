/*
 * A message holding a hash key, a size and an offset, written and read in the tagged field format.
 * Offset and size are always written and the hash key only when set. Reading assigns whichever
 * fields arrive, in any order.
 */
package files;

import app.messages2.BaseMessage;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class FileMetadata extends BaseMessage {
    private HashKey hashKey;
    private long size;
    private long offset;

    @Override
    public short getType() {
        return 1404;
    }

    @Override
    public int getSizeHint(final ByteBuffer inBuffer) {
        // This local size shadows the field; the field is reached only as this.size, while the
        // local is what addBlock and the return value use.
        int size = super.getSizeHint(inBuffer);
        int count = inBuffer.get();
        for (int i = 0; i < count; i++) {
            final int fieldSize = BufferCodec.readSerialized(inBuffer);
            final int tag = inBuffer.getInt();
            final int position = inBuffer.position();
            switch (tag) {
                case 940995645:
                    hashKey = HashKey.createFromData(inBuffer);
                    break;
                case 3076014:
                    offset = BufferCodec.readLong(inBuffer);
                    break;
                case 3530753:
                    // The this prefix is required here, because a plain size would assign the
                    // local variable instead of the field.
                    this.size = BufferCodec.readLong(inBuffer);
                    break;
                default:
                    addBlock(inBuffer, fieldSize, tag, size);
            }
            readBlock(inBuffer, position, fieldSize, tag);
        }
        return size+1;
    }


    @Override
    public int getBodySize(final ByteBuffer inBuffer) {
        // The local size is the superclass body size, while the file size written below is
        // this.size.
        int size = super.getBodySize(inBuffer);
        int position = reserveByte(inBuffer);
        byte count = 0;
        int lenPos = reserveLengthField(inBuffer, 3076014);
        count++;
        BufferCodec.putLong(offset, inBuffer);
        patchLength(inBuffer, lenPos);
        // A null hashKey leaves its tag out, so count ends at 2 or 3.
        if (hashKey != null) {
            lenPos = reserveLengthField(inBuffer, 940995645);
            count++;
            hashKey.toBytes(inBuffer);
            patchLength(inBuffer, lenPos);
        }
        lenPos = reserveLengthField(inBuffer, 3530753);
        count++;
        BufferCodec.putLong(this.size, inBuffer);
        patchLength(inBuffer, lenPos);
        writeBlocks(inBuffer, count, position, size);
        return size + 1;
    }
    
    
}
