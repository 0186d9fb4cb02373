/*
 * Serializes a transaction payload made of two single cache entries, an entry array, two link
 * arrays and an int array, each as a tagged block. getBodySize reserves a block-count byte and
 * writes one block for each non-null field. getSizeHint reads that count, then parses each block
 * by its tag and passes unknown tags to addBlock.
 */
package com.lanladex.domain.meta.transactions.helper;

import app.cache3.CacheEntry;
import app.element3.LinkEntry;
import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class TransactionDataMessage extends SerialObject {
    public CacheEntry primaryChild;
    public CacheEntry secondaryChild;
    public CacheEntry[] children;
    
    public LinkEntry[] items;
    public LinkEntry[] extraItems;
    
    public int[] indices;

    @Override
    public short getType() {
        return 1441;
    }

    @Override
    public int getSizeHint(ByteBuffer b) {
        int i = 0;
        // l is the superclass's share; i counts the single block-count byte, so the result is l +
        // 1.
        int l = super.getSizeHint(b);

        i++;
        byte blocks = b.get();

        for (byte n = 0; n < blocks; n++) {
            // readBlock gets the payload start and declared length after each case, including
            // unknown tags.
            int dataLength = BufferCodec.readSerialized(b);

            int ext = b.getInt();
            int pos = b.position();
            // Each field is matched by its tag, so blocks may arrive in any order; getBodySize
            // writes them in a different order from these cases.
            switch (ext) {
            case 1091836000: {
                // A count read through readCount cannot allocate an array larger than the bytes
                // left.
                int count = readCount(b);
                items = new LinkEntry[count];

                for (int c = 0; c < count; c++) {
                    LinkEntry data = LinkEntry.read(b);
                    items[c] = data;
                }
                break;
            }
            case -1130997562: {
                int count = readCount(b);
                children = new CacheEntry[count];

                for (int c = 0; c < count; c++) {
                    CacheEntry data = CacheEntry.fromBuffer(b);
                    children[c] = data;
                }
                break;
            }
            case 111188: {
                int count = readCount(b);
                indices = new int[count];

                for (int c = 0; c < count; c++) {
                    int data = BufferCodec.readIntValue(b);
                    indices[c] = data;
                }
                break;
            }
            case -896505829: {
                // Single entries carry no count prefix.
                primaryChild = CacheEntry.fromBuffer(b);
                break;
            }
            case 3079842: {
                secondaryChild = CacheEntry.fromBuffer(b);
                break;
            }
            case 541787416: {
                int count = readCount(b);
                extraItems = new LinkEntry[count];

                for (int c = 0; c < count; c++) {
                    LinkEntry data = LinkEntry.read(b);
                    extraItems[c] = data;
                }
                break;
            }
            default: {
                // For unknown tags no field is set; the block goes to addBlock with the superclass
                // size.
                addBlock(b, dataLength, ext, l);
            }
            }

            readBlock(b, pos, dataLength, ext);
        }

        return l + i;
    }

    private static int readCount(ByteBuffer b) {
        // Example: a count of 10 with 4 bytes remaining throws BufferUnderflowException, and so
        // does a negative count.
        int count = BufferCodec.readCompactInt(b);
        // every entry occupies at least one byte of the buffer
        if (count < 0 || count > b.remaining())
            throw new BufferUnderflowException();
        return count;
    }

    @Override
    public int getBodySize(ByteBuffer b) {
        int l = super.getBodySize(b);
        byte blocks = 0;
        // The count byte is reserved first and filled in by writeBlocks once the number of
        // non-null fields is known; at most six fit easily in a byte.
        int blocksPosition = reserveByte(b);

        if (secondaryChild != null) {
            blocks++;
            // reserveLengthField returns the start that patchLength needs once the payload has
            // been written.
            int start = reserveLengthField(b, 3079842);
            secondaryChild.toBytes(b);
            patchLength(b, start);
        }
        
        if (extraItems != null) {
            blocks++;
            int start = reserveLengthField(b, 541787416);
            // Arrays write their length before their elements; single entries do not.
            BufferCodec.putVarInt(extraItems.length, b);
            for (LinkEntry itemForEntry : extraItems) {
                itemForEntry.toBytes(b);
            }
            
            patchLength(b, start);
        }

        if (children != null) {
            blocks++;
            int start = reserveLengthField(b, -1130997562);
            BufferCodec.putVarInt(children.length, b);
            for (CacheEntry itemForEntry : children) {
                itemForEntry.toBytes(b);
            }
            patchLength(b, start);
        }

        if (indices != null) {
            blocks++;
            int start = reserveLengthField(b, 111188);
            BufferCodec.putVarInt(indices.length, b);
            for (int itemForEntry : indices) {
                BufferCodec.putInt(itemForEntry, b);
            }
            patchLength(b, start);
        }

        if (items != null) {
            blocks++;
            int start = reserveLengthField(b, 1091836000);

            BufferCodec.putVarInt(items.length, b);

            for (LinkEntry itemForEntry : items) {
                itemForEntry.toBytes(b);
            }

            patchLength(b, start);
        }
        if (primaryChild != null) {
            blocks++;
            int start = reserveLengthField(b, -896505829);
            primaryChild.toBytes(b);
            patchLength(b, start);
        }

        writeBlocks(b, blocks, blocksPosition, l);
        // The extra byte is the block count, matching getSizeHint's l + i.
        return l + 1;
    }

}
