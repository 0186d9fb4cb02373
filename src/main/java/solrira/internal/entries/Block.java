/*
 * Stores byte data as blocks of at most 64 KiB, each written to a RandomAccessFile as its data
 * bytes followed by an 8-byte Adler-32 checksum stored as a long. Writing and updating always
 * write at the file's current position, so callers must seek to the block start first. Reading
 * reads both parts back and rejects the block if the checksum does not match. Static helpers give
 * the on-disk size of a value and the data length of any block within it.
 */
package solrira.internal.entries;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.Adler32;

import solrira.exception.InvalidDataDatabaseException;

public class Block {

	
	private static final int LEN_CHECKSUM = 8;
	public static final int MAX_DATA_LENGTH = 1024 * 64;
	/**
	 * On-disk size of a full block: 65536 data bytes plus 8 checksum bytes gives 65544.
	 */
	public static final int MAX_LENGTH = MAX_DATA_LENGTH + LEN_CHECKSUM;
	private byte[] data;
	private int offset;
	private int len;
	private long checksum;
	/**
	 * Keeps a reference to the caller's array without copying it, and caps the length at one
	 * block, so a length of 100000 becomes 65536.
	 */
	public Block(byte[] data, int offset, int length) {
		this.data = data;
		this.offset = offset;
		this.len = Math.min(length, MAX_DATA_LENGTH);
		checksum = calculateChecksum(data, offset, len);
	}
	/**
	 * Reads len data bytes and then the 8-byte checksum, and throws InvalidDataDatabaseException
	 * on a mismatch.
	 */
	public Block(RandomAccessFile raf, int len) throws IOException, InvalidDataDatabaseException {
		this.data = new byte[len];
		this.offset = 0;
		this.len = len;
		raf.readFully(data);
		checksum = raf.readLong();
		checkIntegrity(data, checksum);
	}
	public int write(RandomAccessFile raf) throws IOException {
		raf.write(data, offset, len);
		raf.writeLong(this.checksum);
		return len;
	}
	public int update(int blockOffset, byte[] bytes, final int offset, int length, RandomAccessFile raf) throws IOException {
		assert data != null;
		assert offset != -1;
		assert data.length == MAX_DATA_LENGTH || blockOffset + length <= data.length;

		// Replacing the whole block adopts the caller's array and offset, so later changes to that
		// array show up in this block.
		if(blockOffset == 0 && length == len) {
			this.data = bytes;
			this.offset = offset;
		} else {
			// Clamps the copy to the room left in the buffer, so the count returned can be smaller
			// than the count requested.
			length = Math.min(length, data.length - blockOffset);

			System.arraycopy(bytes, offset, data, blockOffset, length);
		}
		
		// The checksum is recomputed over the block's current window before the block is
		// rewritten, so the stored checksum matches the new bytes.
		checksum = calculateChecksum(data, this.offset, len);
		
		write(raf);
		
		return length;
	}
	public static void writeComplete(RandomAccessFile raf, byte[] data) throws IOException {
		int pos = 0;
		
		
		// For 150000 bytes this writes blocks at 0, 65536 and 131072, with lengths 65536, 65536
		// and 18928, because the constructor caps each length.
		for(;pos<data.length;) {
			Block block = new Block(data, pos, data.length-pos);
			block.write(raf);
			pos += MAX_DATA_LENGTH;
		}
		
		
	}
	public static int calcSize(int length) {
		int validBlocks = length / MAX_DATA_LENGTH;
		int rest = length % MAX_DATA_LENGTH;
		// For 150000 bytes: 2 full blocks make 131088, and the rest of 18928 plus 8 makes 18936,
		// for 150024 in total; a length of 0 gives 0.
		return validBlocks * MAX_LENGTH + (rest > 0 ? rest + LEN_CHECKSUM: 0);
	}
	
	public static void checkIntegrity(byte[] data, long checksum) throws InvalidDataDatabaseException {
		// An empty array passes whatever checksum was read; otherwise the whole array is checked.
		if(data.length > 0) {
			final Adler32 adl = new Adler32();
			adl.update(data);
			if(adl.getValue() != checksum) {
				throw new InvalidDataDatabaseException("Checksum failed");
			}
		}
	}
	
	public static long calculateChecksum(byte[] data, final int offset, int len) {
		if(data.length == 0) return 0;
		else {
			Adler32 adl = new Adler32();
			adl.update(data, offset, len);
			return adl.getValue();
		}
	}
	public byte[] getData() {
		return this.data;
	}
	/**
	 * For valueLen 150000 and valuePos 140000, this is block 2, which holds 150000 - 131072 =
	 * 18928 bytes.
	 */
	public static int calcBlockSize(final int valueLen, final int valuePos) {
		assert valuePos <= valueLen && valuePos >= 0 : valueLen+","+valuePos;
		final int blockNumber = valuePos / MAX_DATA_LENGTH;
		return Block.calculateBlockSizeFromBlockNumber(valueLen, blockNumber);
		
		
		
	}
	public static int calculateBlockSizeFromBlockNumber(final int valueLen,
			final int blockNumber) {
		final int rest = valueLen - blockNumber * MAX_DATA_LENGTH;
		// A block number past the end of the value gives zero or a negative result.
		return Math.min(rest, MAX_DATA_LENGTH);
	}
}
