/*
 * Encodes and decodes an array of block ids and an array of byte blobs as keyed blocks on a
 * ByteBuffer. getBodySize reserves a count byte and then writes one block for each non-null array,
 * each block under its own int key. getSizeHint reads the count, matches each block's key to
 * refill the right array, and hands blocks with unknown keys to addBlock. Every block, known or
 * not, is then passed to readBlock with its start position, size and key.
 */
package app.sync;

import com.lanladex.common.tools.BufferCodec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class BlockListMessage extends com.lanladex.common.compiler.serialization.SerialObject {

    @Override
    public short getType() {
        return 304;
    }

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int totalSize = super.getSizeHint(buffer);
        int size;
        byte count = buffer.get();
        for (int i = 0; i < count; i++) {
            size = BufferCodec.readSerialized(buffer);
            int key = buffer.getInt();
            int startpos = buffer.position();
            boolean addBlock = false;
            switch (key) {
            case 3361042:
                // Each blob is stored as a compact length followed by its raw bytes. The outer
                // count and every blob length go through checkedLength before any array is
                // allocated, so a corrupt length cannot size an array beyond the bytes left.
                int length = checkedLength(BufferCodec.readCompactInt(buffer), buffer);
                blobs = new byte[length][];
                for (int j = 0; j < length; j++) {
                    byte[] tmpBlob = new byte[checkedLength(BufferCodec.readCompactInt(buffer), buffer)];
                    buffer.get(tmpBlob);
                    blobs[j] = tmpBlob;
                }
                break;
            case -1065043081:
                // This reuses the length variable from the blob case. Here it counts ids, and it
                // is still bounded by the number of remaining bytes.
                length = checkedLength(BufferCodec.readCompactInt(buffer), buffer);
                blockIds = new int[length];
                for (int j = 0; j < length; j++) {
                    blockIds[j] = BufferCodec.readIntValue(buffer);
                }
                break;
            default:
                addBlock = true;
            }
            if (addBlock) {
                addBlock(buffer, size, key, totalSize);
            }
            readBlock(buffer, startpos, size, key);
        }
        return totalSize + 1;
    }

    @Override
    public int getBodySize(ByteBuffer buffer) {
        int totalSize = super.getBodySize(buffer);
        byte count = 0;
        // This is the position of the block-count byte. writeBlocks receives it once count is
        // final, after both optional blocks have been written.
        int countPos = reserveByte(buffer);
        if (blockIds != null) {
            count++;
            int beforePos = reserveLengthField(buffer, -1065043081);
            //Write size as variable int
            BufferCodec.putVarInt(blockIds.length, buffer);
            //Write entries
            for (int id : blockIds) {
                BufferCodec.putInt(id, buffer);
            }
            patchLength(buffer, beforePos);
        }
        if (blobs != null) {
            count++;
            // The blob block uses the same key that getSizeHint matches for blobs. A key written
            // here with no matching case there would be read back through addBlock instead.
            int beforePos = reserveLengthField(buffer, 3361042);
            //Write size as variable int
            BufferCodec.putVarInt(blobs.length, buffer);
            //Write entries
            for (byte[] blob : blobs) {
                BufferCodec.putVarInt(blob.length, buffer);
                buffer.put(blob);
            }
            patchLength(buffer, beforePos);
        }
        writeBlocks(buffer, count, countPos, totalSize);
        return totalSize + 1;
    }

    /**
     * Rejects a length that is negative or larger than the bytes left by throwing
     * BufferUnderflowException. For example, a length of 10 with 4 bytes remaining throws, while a
     * length of 0 yields an empty array.
     */
    private static int checkedLength(int length, ByteBuffer buffer) {
        if (length < 0 || length > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        return length;
    }

    private int[] blockIds;
    private byte[][] blobs;
}
