/*
 * A range of short values, from and to, that serializes itself as tagged blocks through
 * SerialObject. Equality needs both bounds to match, but ordering looks at from alone. Two ranges
 * with the same start therefore compare as zero yet are not equal. FULL_RANGE spans every short
 * value.
 */
package com.lanladex.common.data;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class StorageRange extends SerialObject implements Comparable {

    public static final StorageRange FULL_RANGE = new StorageRange(Short.MIN_VALUE, Short.MAX_VALUE);
    private short from;
    private short to;

    public StorageRange(short from, short to) {
        this.from = from;
        this.to = to;
    }

    public short getTo() {
        return to;
    }

    @Override
    public String toString() {
        return "From " + from + " to " + to;
    }

    public boolean equals(Object obj) {
        return obj instanceof StorageRange && ((StorageRange) obj).from == from && ((StorageRange) obj).to == to;
    }

    public int hashCode() {
        return (from << 16) ^ to;
    }

    /**
     * The subtraction cannot overflow because the shorts are widened to int; the extreme case
     * -32768 - 32767 gives -65535.
     */
    public int compareFrom(StorageRange other) {
        return from - other.from;
    }

    @Override
    public short getType() {
        return 2851;
    }

    public StorageRange() {
    }

    /**
     * Reads the fields back: a block count byte, then for each block a type, an int tag and a
     * payload. The two known tags fill to and from, and any other tag goes to addBlock; readBlock
     * then runs with the block's start position.
     */
    @Override
    public int getSizeHint(ByteBuffer payload) {
        int dynamicLen = super.getSizeHint(payload);
        byte blockCount = payload.get();
        for (int i = 0; i < blockCount; i++) {
            final int blockType = BufferCodec.readSerialized(payload);
            final int blockCode = payload.getInt();
            final int startPos = payload.position();
            switch (blockCode) {
                case -1907681455:
                    to = BufferCodec.readShort(payload);
                    break;
                case -1850809430:
                    from = BufferCodec.readShort(payload);
                    break;
                default:
                    addBlock(payload, blockType, blockCode, dynamicLen);
            }
            readBlock(payload, startPos, blockType, blockCode);
        }
        return dynamicLen + 1;
    }

    /**
     * Reserves a count byte, then writes one tagged, length-patched block each for to and from,
     * and writeBlocks stores the count of two. The tags must match the ones getSizeHint checks.
     */
    @Override
    public int getBodySize(ByteBuffer payload) {
        int dynamicLen = super.getBodySize(payload);
        byte blocks = 0;
        int blockLengthPos = reserveByte(payload);
        int dataStart;
        blocks++;
        dataStart = reserveLengthField(payload, -1907681455);
        BufferCodec.putShort(to, payload);
        patchLength(payload, dataStart);
        blocks++;
        dataStart = reserveLengthField(payload, -1850809430);
        BufferCodec.putShort(from, payload);
        patchLength(payload, dataStart);
        writeBlocks(payload, blocks, blockLengthPos, dynamicLen);
        return dynamicLen + 1;
    }

    public int compareTo(Object obj) {
        return compareFrom((StorageRange) obj);
    }
}
