/*
 * Entry of type 3 whose value is stored as a run of Block records of up to 65536 value bytes each.
 * The records follow a header of one flags byte and an int length. A COMPLETE flag can be changed
 * in memory and rewritten in place with saveParameters. Values can be read whole or by byte range,
 * block by block. Parts of a stored value can be updated by rewriting whole blocks or by patching
 * a block through Block.update. Entries read from a file keep the RandomAccessFile and the header
 * offset; entries built in memory have offset -1 and no file, so the file-based methods need the
 * reading constructor.
 */
package solrira.internal.entries;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.InvalidDataDatabaseException;
import solrira.internal.index.Stats;

public class AddEntryChecksum extends Entry {
    /**
     * One flags byte plus the four-byte data length, written after the base entry fields.
     */
    private static final int HEADER_SIZE = 5;
    
    private final RandomAccessFile raf;
    
    private final int dataLength;
    
    /**
     * File position of the flags byte; -1 for entries built in memory, which
     * calculateStartFromBlockNumber asserts against.
     */
    private final long offset;
    
    /**
     * The whole value, null until loaded or when only a length was given.
     */
    private byte[] data;
    
    //parameters
    private byte params;
    /**
     * Bit tested by isComplete and toggled by setComplete; get asserts that it is set.
     */
    private static final byte COMPLETE = 0x01;
    
    /**
     * With no data and the flag cleared, write emits blocks filled with zero bytes for the given
     * length, which update can later overwrite.
     */
    public AddEntryChecksum(final byte[] key, final int length, final long prevPos) {
        super(key, prevPos);
        setComplete(false);
        this.data = null;
        this.dataLength = length;
        this.raf = null;
        this.offset = -1;
    }
    
    public AddEntryChecksum(final byte[] key, final byte[] data, final long prevPos, final boolean complete) {
        super(key, prevPos);
        this.data = data;
        this.dataLength = data.length;
        setComplete(complete);
        this.raf = null;
        this.offset = -1;
    }
    
    public AddEntryChecksum(final RandomAccessFile raf) throws IOException, InvalidDataDatabaseException {
        super(raf);
        
        this.raf = raf;
        offset = raf.getFilePointer();
        
        params = raf.readByte();
        dataLength = raf.readInt();
        data = null; //do not load the data yet.
        
        if (dataLength < 0) {
            throw new InvalidDataDatabaseException("invalid length");
        }
        // EOFException when the file ends before dataLength bytes can follow the header.
        if (raf.length() < raf.getFilePointer() + dataLength) {
            throw new EOFException();
        }
    }
    
    @Override
    public void write(RandomAccessFile raf) throws IOException {
        super.write(raf);
        raf.writeByte(params);
        raf.writeInt(dataLength);
        long curPos = raf.getFilePointer();
        // Writes zero-filled blocks of at most 65536 bytes each until dataLength is covered.
        if (data == null) {
            byte b[] = new byte[65536];
            int written = 0;
            while (written < dataLength) {
                int remaining = dataLength - written;
                final int toWrite = Math.min(65536, remaining);
                Block block = new Block(b, 0, toWrite);
                block.write(raf);
                written += b.length;
            }
        } else {
            assert data.length == dataLength;
            Block.writeComplete(raf, data);
        }
        long diff = raf.getFilePointer() - curPos;
        // The bytes written must match Block.calcSize(dataLength), the same amount getSize counts
        // for the value.
        assert diff == Block.calcSize(dataLength);
    }
    
    public Block getBlock(int blockNumber) throws IOException, InvalidDataDatabaseException {
        // Moves the shared file pointer to the block's start and does not restore it; callers that
        // need their position must save it.
        raf.seek(calculateStartFromBlockNumber(blockNumber));
        return new Block(raf, Block.calculateBlockSizeFromBlockNumber(dataLength, blockNumber));
    }
    
    public void update(int valueOffset, byte[] data, int offset, int length) throws BasicFileOperationDatabaseException, InvalidDataDatabaseException {
        try {
            assert data.length >= offset + length;
            // Saved here and restored in finally so other readers of the same file keep their
            // place.
            long filePointer = raf.getFilePointer();
            try {
                // Example: valueOffset 70000 gives block 1 and blockOffset 4464, so the first pass
                // patches block 1 starting at its byte 4464.
                int blockOffset = calculatePosition(valueOffset);
                raf.seek(calculateStartFromBlockNumber(calculateBlockNumber(valueOffset)));
                while (length > 0) {
                    int blockSize = Block.calcBlockSize(getValueLength(), valueOffset);
                    int written;
                    // A block is written whole only when the update starts at its first byte and
                    // covers it. Otherwise the block is read, the pointer is rewound and
                    // Block.update patches it. Every later block then starts at offset 0.
                    if (length >= blockSize && blockOffset <= 0) { //entire block, write it
                        Block block = new Block(data, offset, length);
                        written = block.write(raf);
                    } else {
                        long pos = raf.getFilePointer();
                        Block block = new Block(raf, blockSize);
                        raf.seek(pos);
                        written = block.update(blockOffset, data, offset, length, raf);
                        blockOffset = 0;
                    }
                    length -= written;
                    offset += written;
                    valueOffset += written;
                }
            } finally {
                raf.seek(filePointer);
            }
        } catch (IOException e) {
            throw new BasicFileOperationDatabaseException(e);
        }
    }
    
    @Override
    public byte[] get(final int start, final int length) throws BasicFileOperationDatabaseException, InvalidDataDatabaseException {
        try {
            assert isComplete();
            final int startBlockNumber = calculateBlockNumber(start);
            final int startPos = calculatePosition(start);
            int endBlockNumber = calculateBlockNumber(start + length);
            int endPos = calculatePosition(start + length);
            // An end exactly on a block boundary would pick a block that contributes no bytes, so
            // the previous block is used to its end. Example: start 0, length 65536 gives end
            // block 1 at position 0, corrected to block 0 ending at 65536.
            if (endPos == 0) {
                //if it is at the beginning, exclude that block
                endBlockNumber--;
                endPos = 65536;
            }
            int destPos = 0;
            byte data[] = new byte[length];
            for (int i = startBlockNumber; i <= endBlockNumber; i++) {
                byte[] block = getBlock(i).getData();
                int from = 0;
                int len = block.length;
                // The first block is cut from startPos, and the last block is cut to end at
                // endPos. Example: start 100, length 50 stays in block 0 and copies 50 bytes from
                // position 100.
                if (i == startBlockNumber) {
                    from = startPos;
                    len = len - startPos;
                }
                if (i == endBlockNumber) {
                    len = len - (block.length - endPos);
                }
                System.arraycopy(block, from, data, destPos, len);
                destPos += len;
            }
            assert destPos == data.length;
            return data;
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError("OOM while reading entry of length " + length);
        } catch (IOException e) {
            throw new BasicFileOperationDatabaseException(e);
        }
    }
    
    private int calculateBlockNumber(int start) {
        return start / 65536;
    }
    
    private int calculatePosition(int start) {
        return start % 65536;
    }
    
    private long calculateStartFromBlockNumber(int blockNumber) {
        assert offset >= 0;
        // Each block takes 65544 bytes of file, so block n starts at offset + 5 + n × 65544.
        return offset + HEADER_SIZE + blockNumber * 65544;
    }
    
    @Override
    public void doStats(Stats stats) {
        stats.addEntries++;
        stats.puts++;
        if (getPrevPos() != -1L) {
            stats.replacedEntries++;
        }
    }
    
    @Override
    public byte[] getValue() throws BasicFileOperationDatabaseException, InvalidDataDatabaseException {
        if (data == null) {
            try {
                loadValue();
            } catch (IOException e) {
                throw new BasicFileOperationDatabaseException(e);
            }
        }
        return data;
    }
    
    @Override
    public void loadValue() throws IOException, InvalidDataDatabaseException {
        // Reads from block 0 onward and joins each block's data, sizing each block from the bytes
        // read so far. The file pointer is restored afterwards.
        final long currentPos = raf.getFilePointer();
        try {
            final byte[] data = new byte[dataLength];
            if (dataLength > 0) {
                int totalRead = 0;
                raf.seek(calculateStartFromBlockNumber(0));
                do {
                    Block block = new Block(raf, Block.calcBlockSize(dataLength, totalRead));
                    final byte[] bytes = block.getData();
                    System.arraycopy(bytes, 0, data, totalRead, bytes.length);
                    totalRead += bytes.length;
                } while (totalRead < dataLength);
            }
            // Cached only after every block has been read, so a failure leaves data null.
            this.data = data;
        } finally {
            raf.seek(currentPos);
        }
    }

    @Override
    public int getSize() {
        // Base size, the five-byte header and the total block bytes from Block.calcSize.
        return super.getSize() + HEADER_SIZE + Block.calcSize(dataLength);
    }

    @Override
    public int getValueLength() {
        return dataLength;
    }

    @Override
    public byte getType() {
        return 3;
    }
    
    @Override
    public boolean isComplete() {
        return hasFlag(params, COMPLETE);
    }
    
    public void setComplete(final boolean val) {
        params = setFlag(params, COMPLETE, val);
    }
    
    public void saveParameters() throws BasicFileOperationDatabaseException {
        try {
            long currentPosition = raf.getFilePointer();
            // Rewrites only the flags byte at offset and then returns the pointer to where it was.
            raf.seek(offset);
            raf.writeByte(params);
            raf.seek(currentPosition);
        } catch (IOException e) {
            throw new BasicFileOperationDatabaseException(e);
        }
    }
    
    public static boolean hasFlag(final byte flags, final byte flag) {
        // True only when every bit of flag is also set in flags.
        if ((flags & flag) == flag) {
            return true;
        } else {
            return false;
        }
    }
    
    public static byte setFlag(final byte flags, final byte flag, final boolean value) {
        // Flips the bit with XOR only when its state differs from value. Example: flags 0x00 with
        // COMPLETE and true gives 0x01; flags 0x01 with true returns 0x01 unchanged.
        if (hasFlag(flags, flag) == value) {
            return flags;
        } else {
            return (byte) (flags ^ flag);
        }
    }
}
