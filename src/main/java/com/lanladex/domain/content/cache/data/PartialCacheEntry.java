/*
 * Holds a cache entry whose encoded content is stored block by block in a file named by its key,
 * with a bitmap and a count of the blocks present. writeBlock collects blocks in a write buffer
 * and flushes them with fsync before metadata is saved. readBlock serves a block from that buffer,
 * the local file or the external source, re-encoded; read decrypts blocks into a read cache. open
 * must come first, since openFile sets raf and readCache; dispose flushes and clears them. toBytes
 * appends layout, bitmap and count after the LocalFile fields.
 */
package com.lanladex.domain.content.cache.data;

import app.cache.ChunkedFile;
import app.cache.FileCache;
import crypto.CryptoSettings;
import app.logging.ErrorReporter;
import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.data.BitArray;
import com.lanladex.common.data.FragmentationParameters;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.security.KeyedDigest;
import com.lanladex.common.security.exception.BadPaddingRuntimeException;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.common.tools.TaskAbortedException;
import com.lanladex.domain.content.filecontent.exception.FileNotHereUploadException;
import cipher.SymmetricKey;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class PartialCacheEntry extends LocalFile {

	/**
	 * Maps block indices to file positions, padded block lengths and plain data lengths.
	 */
	private ChunkedFile layout;
	private BitArray presentBlocks;
	/**
	 * Kept equal to the number of set bits in presentBlocks; volatile so that unsynchronized
	 * readers such as hasFullData see updates.
	 */
	private volatile int presentCount;
	private RandomAccessFile raf;
	/**
	 * readCache holds decrypted blocks for read, and writeBuffer holds encoded blocks not yet
	 * written to raf.
	 */
	private KeyedByteCache readCache;
	private KeyedByteCache writeBuffer;
	/**
	 * True once raf has been reopened read-write; replaceFile reopens in the same mode.
	 */
	private boolean write;
	
	/**
	 * Capacity of both caches, read only when a cache is created.
	 */
	public static int writeBatchSize = 10;
	
	public PartialCacheEntry(FileCache context, HashKey key, FragmentationParameters layout, long size) {
		super(context, key, size);
		this.layout = new ChunkedFile(size, layout.getNumberOfBlocks(), layout.getBlockSize());
		presentBlocks = new BitArray(layout.getNumberOfBlocks());
		presentCount = 0;
		// flag 16: stored data has been checked
		setFlag((byte) 16, true);
	}
	
	public PartialCacheEntry(FileCache context, ByteBuffer buffer) {
		super(context, buffer);
		this.layout = (ChunkedFile) SerialObject.readObject(buffer);
		this.presentBlocks = BitArray.readFrom(buffer);
		this.presentCount = buffer.getInt();
	}
	
	@Override
	public void verify(ProgressListener listener) throws HashCheckFailedException, IOException, TaskAbortedException {
		verifyKey(listener, null);
	}
	
	/**
	 * Requires every block to be present; hashes each block from readBlock and compares the result
	 * with the entry key unless another key is given. The file is opened read-only and closed in
	 * finally.
	 */
	public void verifyKey(ProgressListener listener, HashKey keyToVerify) throws HashCheckFailedException,
			IOException, TaskAbortedException {
		if (!isComplete()) {
			throw new FileNotHereUploadException(getPath(null));
		}
		if (keyToVerify == null) {
			keyToVerify = getKey();
		}
		open(false);
		KeyedDigest dig = new KeyedDigest(CryptoSettings.CONTENT_HASH);
		try {
			byte[] buffer = new byte[getBlockSize()];
			for (int i = 0; i < layout.getBlockCount(); i++) {
				int read = readBlock(i, buffer);
				dig.update(buffer, 0, read);
				if (listener != null) {
					listener.onProgressBytes(read);
				}
			}
			HashKey key = dig.getHashKey();
			if (!keyToVerify.equals(key)) {
				throw new HashCheckFailedException(key, keyToVerify);
			}
		} finally {
			dig.dispose();
			close();
		}
	}
	
	public synchronized void recoverFromFile() throws IOException {
		// Runs only for entries whose stored data is unchecked and that have no recorded blocks,
		// such as ones restored from a buffer without flag 16.
		if (!hasFlag((byte) 16) && (presentCount == 0)) {
			File f = getFile();
			// A file is trusted only if its length equals the padded layout size and its hash
			// equals the entry key; only then are all blocks marked present.
			if (f.exists() && (layout.getPaddedSize() == f.length())) {
				try {
					KeyedDigest dig = new KeyedDigest(CryptoSettings.CONTENT_HASH);
					try {
						try (FileInputStream in = new FileInputStream(f)) {
							dig.updateFromStream(in, f.length(), null);
						}
						if (dig.getHashKey().equals(getKey())) {
							presentCount = presentBlocks.size();
							for (int i = 0; i < presentBlocks.size(); i++) {
								presentBlocks.set(i);
							}
						}
					} finally {
						dig.dispose();
					}
				} catch (TaskAbortedException e) {
				} catch (FileNotFoundException e) {
				}
			}
			// The flag is set even when the hash does not match or hashing was aborted, so
			// recovery runs once; an IOException skips this step.
			setFlag((byte) 16, true);
			save();
		}
	}
	
	@Override
	public synchronized void updateFrom(ExternalFileSource newFile,
			EncodedDataFile source, boolean forceDownload) throws IOException {
		super.updateFrom(newFile, source, forceDownload);
		// A forced download or an incomplete entry takes the new encoded file and marks every
		// block present; otherwise the temp file is discarded.
		if (forceDownload || (presentCount < presentBlocks.size())) {
			replaceFile(source.getFile());
			presentCount = presentBlocks.size();
			for (int i = 0; i < presentCount; i++) {
				presentBlocks.set(i);
			}
		} else {
			source.getFile().delete();
		}
	}

	public synchronized void replaceFile(File f) throws IOException {
		// raf is closed so the file is not held open while it is deleted and replaced; finally
		// reopens it even if the rename failed.
		boolean isOpen = raf != null;
		if (isOpen) {
			raf.close();
		}
		File realFile = getFile();
		try {
			if (!realFile.exists() || realFile.delete()) {
				if (!f.renameTo(realFile)) {
					throw new IOException("Could not rename " + f.getAbsolutePath() + " to " + realFile);
				}
			} else {
				throw new IOException("Could not delete " + realFile);
			}
		} finally {
			if (isOpen) {
				raf = new RandomAccessFile(realFile, write ? "rw" : "r");
			}
		}
	}

	@Override
	public boolean hasFullData() {
		if (presentBlocks.size() == presentCount) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public long getDataSize() {
		// Size of the stored file, which covers padded blocks, not the content size.
		return getFile().length();
	}
	
	@Override
	public boolean isReady(long position) {
		if (super.isComplete()) {
			return true;
		} else {
			int blockIndex = layout.blockIndexOf(position);
			return presentBlocks.isSet(blockIndex);
		}
	}
	
	public BitArray getBlockBitmap() {
		return presentBlocks.clone();
	}
	
	/**
	 * Looks up the present blocks between two positions.
	 * @return -1 if the entry is complete or the start lies outside the data
	 */
	public int getAvailableLength(long start, long end) {
		if (super.isComplete()) {
			return -1;
		} else {
			int startBlock = layout.blockIndexOf(start);
			if (startBlock != -1) {
				int endBlock = layout.blockIndexOf(end);
				if (endBlock == -1) {
					// An end beyond the data extends the range to the last block.
					endBlock = layout.getBlockCount();
				}
				// Returns what firstUnsetInRange gives for this block-index range.
				return presentBlocks.firstUnsetInRange(startBlock, endBlock);
			} else {
				return -1;
			}
		}
	}
	
	public int getPresentCount() {
		return presentCount;
	}
	
	public synchronized void writeBlock(int num, byte[] buffer) throws IOException {
		assert buffer != null;
		// Blocks already present are ignored, so duplicate deliveries are not counted twice.
		if (!hasBlock(num)) {
			if (writeBuffer == null) {
				writeBuffer = new KeyedByteCache(writeBatchSize);
			}
			// A full buffer is written out and the metadata saved before the new block is added,
			// so the saved bitmap only names blocks that are on disk.
			if (writeBuffer.isFull()) {
				flushWriteBuffer();
				super.save();
			}
			// The bit is set before the data reaches disk; readBlock checks writeBuffer first, so
			// the block can still be read.
			presentBlocks.set(num);
			presentCount++;
			writeBuffer.put(num, buffer, false);
			notifyChanged();
		}
	}
	
	@Override
	protected synchronized void openFile(boolean writable) throws IOException {
		// When external file data is available the base class opens it, and a failure there is
		// ignored in favour of the local file.
		if (hasFileData()) {
			try {
				super.openFile(writable);
			} catch (IOException e) {
			}
		}
		openLocalFile(writable);
		readCache = new KeyedByteCache(writeBatchSize);
	}
	
	@Override
	protected synchronized void onReopen() throws IOException {
		// Only the first call switches raf to read-write.
		if (!write) {
			if (raf != null) {
				raf.close();
			}
			raf = new RandomAccessFile(getFile(), "rw");
			// An empty file cannot hold any block, so the bitmap is cleared.
			if (raf.length() == 0) {
				reset();
			}
			write = true;
		}
	}

	private void openLocalFile(boolean writable) throws IOException {
		if (writable) {
			onReopen();
		} else {
			try {
				raf = new RandomAccessFile(getFile(), "r");
				if (raf.length() == 0) {
					reset();
				}
			} catch (FileNotFoundException e) {
				reset();
			}
		}
	}

	private void reset() {
		if (presentCount > 0) {
			presentCount = 0;
			presentBlocks = new BitArray(layout.getBlockCount());
		}
	}
	
	@Override
	protected synchronized void dispose() throws IOException {
		// Flushing needs raf, so it runs before the close; finally clears all state so that the
		// next open starts fresh even if the flush fails.
		try {
			super.dispose();
			flushWriteBuffer();
			if (raf != null) {
				raf.close();
			}
		} finally {
			write = false;
			readCache = null;
			writeBuffer = null;
			raf = null;
		}
	}

	private synchronized void flushWriteBuffer() throws IOException {
		if (writeBuffer != null) {
			if (writeBuffer.pos > 0) {
				writeBufferedBlocks();
			}
		}
	}
	
	@Override
	public synchronized void save() {
		try {
			flushWriteBuffer();
			super.save();
		} catch (IOException e) {
			throw new ApplicationRuntimeException(e);
		}
	}
	
	private synchronized void writeBufferedBlocks() throws IOException {
		int[] keys = this.writeBuffer.keys;
		byte[][] data = this.writeBuffer.data;
		for (int i = 0; i < this.writeBuffer.pos; i++) {
			writeBlockAt(keys[i], data[i]);
		}
		// Forces the blocks to disk before the buffer is cleared, so a following save never
		// records blocks that exist only in memory.
		raf.getFD().sync();
		writeBuffer.clear();
	}

	private void writeBlockAt(int writePos, byte[] data) throws IOException {
		assert presentCount <= presentBlocks.size();
		raf.seek(layout.getPosition(writePos));
		// Writes the padded block length, the same length readBlock reads back.
		int writeLength = layout.getBlockLength(writePos);
		raf.write(data, 0, writeLength);
	}

	public boolean hasBlock(int contentCode) {
		return presentBlocks.isSet(contentCode);
	}
	
	public int getBlockSize() {
		return layout.getBlockSize();
	}
	
	@Override
	public synchronized int read(SymmetricKey key, byte[] destination,
			long position, int offset, int bytesToReturn) throws IOException {
		assert isOpen();
		// When external file data is available, the base class reads it directly.
		if (hasFileData()) {
			return super.read(key, destination, position, offset, bytesToReturn);
		}
		int readBlock = layout.blockIndexOf(position);
		byte[] block = readCache.findData(readBlock);
		if (block == null) {
			block = new byte[layout.getBlockLength(readBlock)];
			int read = readBlock(readBlock, block);
			if (read < block.length) {
				return 0;
			}
			// A partial last block is decrypted with padding handling and may come back shorter;
			// full blocks are decrypted raw in place with their index.
			if (layout.isLastBlock(readBlock) && layout.hasPartialLastBlock()) {
				try {
					block = key.decrypt(ByteBuffer.wrap(block), new int[] {readBlock}).array();
				} catch (BadPaddingRuntimeException e) {
					ErrorReporter.reportMessage("Padding: " + getKey() + ", " + destination.length + ", " + position + ", " + offset + ", " + bytesToReturn + ", " + block.length + ", " + layout + ", " + readBlock);
					throw e;
				}
			} else {
				ByteBuffer extracted = ByteBuffer.allocate(block.length);
				key.decryptInPlaceRaw(ByteBuffer.wrap(block), extracted, readBlock);
				block = extracted.array();
			}
			readCache.put(readBlock, block, true);
		}
		// Reads never cross a block boundary: if position is 904 bytes into a 4096-byte block and
		// 10000 bytes are asked for, availLength is 3192 and 3192 is returned, so callers loop.
		int offInBlock = layout.offsetInBlock(position);
		int availLength = block.length - offInBlock;
		int len = Math.min(availLength, bytesToReturn);
		assert destination.length - offset >= bytesToReturn;
		try {
			System.arraycopy(block, offInBlock, destination, offset, len);
			return len;
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new ApplicationRuntimeException("Index: " + block.length + ", " + offInBlock + ", " + destination.length + ", " + offset + ", " + len + " - " + bytesToReturn + ", " + position, e);
		}
	}
	
	public synchronized int readBlock(int blockNumber, byte[] block) throws IOException {
		int blockLength = layout.getBlockLength(blockNumber);
		assert blockLength == block.length || layout.isLastBlock(blockNumber);
		// Blocks still waiting in the write buffer are served from memory, because they are not
		// yet in the file.
		if (writeBuffer != null) {
			byte[] data = writeBuffer.findData(blockNumber);
			if (data != null) {
				System.arraycopy(data, 0, block, 0, blockLength);
				return blockLength;
			}
		}
		long position = layout.getPosition(blockNumber);
		if (presentBlocks.isSet(blockNumber)) {
			try {
				assert blockLength <= block.length : blockLength + " " + this;
				raf.seek(position);
				raf.readFully(block, 0, blockLength);
			} catch (IndexOutOfBoundsException e) {
				throw (IndexOutOfBoundsException) new IndexOutOfBoundsException(blockNumber + ", " + block.length + ", " + blockLength + ", " + raf.length() + ", " + position + ", " + this).initCause(e);
			} catch (EOFException e) {
				// The file is shorter than the bitmap claims, so the bit is cleared and the count
				// lowered; the block then counts as missing.
				presentBlocks.toggle(blockNumber);
				presentCount--;
				throw e;
			}
		} else {
			if (!hasFileData()) {
				throw new FileNotFoundException(getFile().toString() + ", req block: " + blockNumber + ", present: " + presentBlocks + ", " + "external: " + hasFileData());
			}
			ExternalFileSource external = getExternalFile();
			// Reads the plain data length at the block's position and encodes it as
			// EncodedDataFile does, so the result matches what the local file would hold.
			byte[] enc = new byte[layout.getDataLength(blockNumber)];
			external.readFullyAt(enc, position, 0, enc.length);
			ByteBuffer src = ByteBuffer.wrap(enc);
			ByteBuffer dest = ByteBuffer.wrap(block);
			if (layout.isLastBlock(blockNumber) && layout.hasPartialLastBlock()) {
				external.getContentKey().encryptInPlace(src, dest, new int[] {blockNumber});
			} else {
				external.getContentKey().decryptInPlace(src, dest, new int[] {blockNumber});
			}
			dest.flip();
			assert blockLength == dest.remaining();
		}
		return blockLength;
	}
	
	public File getFile() {
		// The stored file lives in the cache's large directory and is named by the key string.
		return new File(cache.getLargeDir(), getKey().toString());
	}

	@Override
	protected boolean isNotStored() {
		return !getFile().exists();
	}

	@Override
	public void markInvalid() throws CannotDeleteLocalFileException {
		super.markInvalid();
		File f = getFile();
		// If deletion fails the file is removed at JVM exit; the bitmap and count are cleared
		// either way.
		if (!f.delete()) {
			f.deleteOnExit();
		}
		presentCount = 0;
		presentBlocks = new BitArray(presentBlocks.size());
	}

	@Override
	protected byte getType() {
		// Type code 2 identifies this subclass to LocalFile.
		return 2;
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		// Order must match the buffer constructor: base fields, layout, bitmap, count.
		super.toBytes(buffer);
		layout.toBytes(buffer);
		presentBlocks.toBytes(buffer);
		buffer.putInt(presentCount);
	}
}
