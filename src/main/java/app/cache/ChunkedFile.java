/*
 * Describes content of `size` bytes split into `blockCount` blocks of `blockSize` bytes. It maps
 * byte positions to a block index and an offset, and gives each block's start and length, with the
 * last block either trimmed to the real size or measured to a padded boundary. The three fields
 * are also read from and written to a buffer as tagged entries, under matching tag codes in both
 * directions.
 */
package app.cache;

import cipher.BlockBoundary;
import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class ChunkedFile extends SerialObject {
    private int blockSize;
    private int blockCount;
    private long size;

    public ChunkedFile(long size, int blocks, int blockSize) {
        this.size = size;
        blockCount = blocks;
        this.blockSize = blockSize;
    }

    @Override
    public short getType() {
        return 1108;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public int getBlockCount() {
        return blockCount;
    }

    /**
     * Real bytes held by block n. For size 10000, blockSize 4096 and n 2 this is min(4096, 10000 -
     * 8192) = 1808. The long cast keeps n * blockSize from overflowing int.
     */
    public int getDataLength(int n) {
        return (int) Math.min(blockSize, size - ((long) n) * blockSize);
    }

    /**
     * Blocks before the last are always full. The last block is measured against the padded size
     * rather than the real size.
     */
    public int getBlockLength(int n) {
        if (isLastBlock(n)) {
            return (int) Math.min(blockSize, getPaddedSize() - ((long) n) * blockSize);
        } else {
            return blockSize;
        }
    }

    /**
     * When the size is an exact multiple of blockSize, nothing is padded and size is returned
     * unchanged.
     */
    public long getPaddedSize() {
        if (hasPartialLastBlock()) {
            return BlockBoundary.nextBlockBoundary(size);
        } else {
            return size;
        }
    }

    /**
     * Compares with the stored blockCount, which is not derived from size here.
     */
    public boolean isLastBlock(int n) {
        if (n == blockCount - 1) {
            return true;
        } else {
            return false;
        }
    }

    public long getPosition(int n) {
        return ((long) n) * ((long) blockSize);
    }

    /**
     * Positions at or past size give -1. For blockSize 4096, position 5000 gives block 1.
     */
    public int blockIndexOf(long low) {
        if (low >= size) {
            return -1;
        }
        return (int) (low / blockSize);
    }

    /**
     * Also -1 past the end. Position 5000 with blockSize 4096 gives offset 904.
     */
    public int offsetInBlock(long low) {
        if (low >= size) {
            return -1;
        }
        return (int) (low % blockSize);
    }

    /**
     * A size of zero counts as having no partial block.
     */
    public boolean hasPartialLastBlock() {
        if (size % blockSize != 0) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return new StringBuilder(String.valueOf(size)).append(", ").append(blockCount).append(", ").append(blockSize).toString();
    }

    /**
     * Fields stay zero until getSizeHint fills them. blockSize must be nonzero before the dividing
     * methods are used.
     */
    public ChunkedFile() {}

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int i = super.getSizeHint(buffer);
        // After the superclass part, one byte holds the number of tagged entries. Each entry is a
        // serialized code, an int tag and then the value.
        int count = buffer.get();
        for (int j = 0; j < count; j++) {
            int tagCode = BufferCodec.readSerialized(buffer);
            int fieldTag = buffer.getInt();
            int tagStart = buffer.position();
            switch (fieldTag) {
                case 872417838:
                    blockSize = BufferCodec.readIntValue(buffer);
                    break;
                case 1439674534:
                    blockCount = BufferCodec.readIntValue(buffer);
                    break;
                case 3530753:
                    size = BufferCodec.readLong(buffer);
                    break;
                default:
                    // Unknown tags are handed to addBlock instead of being dropped. readBlock then
                    // runs for every entry, known or not, with the position where its value began.
                    addBlock(buffer, tagCode, fieldTag, i);
                    break;
            }
            readBlock(buffer, tagStart, tagCode, fieldTag);
        }
        return i + 1;
    }

    @Override
    public int getBodySize(ByteBuffer buffer) {
        int bodyStart = super.getBodySize(buffer);
        byte tagsWritten = 0;
        // A byte is reserved for the entry count, because the count is known only after the fields
        // are written. writeBlocks gets that position and b, which reaches 3.
        int pos = reserveByte(buffer);
        // b counts the tagged fields written so far
        byte b = (byte) (tagsWritten + 1);
        // Each field reserves a length slot under its tag, writes its value, then patches the
        // length. The tags must match those read in getSizeHint.
        int lengthPos2 = reserveLengthField(buffer, 872417838);
        BufferCodec.putInt(blockSize, buffer);
        patchLength(buffer, lengthPos2);
        b += 1;
        int lengthPos3 = reserveLengthField(buffer, 1439674534);
        BufferCodec.putInt(blockCount, buffer);
        patchLength(buffer, lengthPos3);
        b += 1;
        int lengthPos252 = reserveLengthField(buffer, 3530753);
        BufferCodec.putLong(size, buffer);
        patchLength(buffer, lengthPos252);
        writeBlocks(buffer, b, pos, bodyStart);
        return bodyStart + 1;
    }
}
