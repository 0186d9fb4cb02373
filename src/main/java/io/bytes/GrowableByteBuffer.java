/*
 * Collects written bytes in a list of arrays, so growing never copies earlier data. Each write
 * fills the current block and appends a new block when that one runs out. toByteArray joins the
 * blocks into one array of exactly the written length. count is the total number of bytes written,
 * and filledBytes is the size of all blocks before the current one, so count minus filledBytes is
 * the write position inside the current block.
 */
package io.bytes;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GrowableByteBuffer extends OutputStream {
	private List blocks = new ArrayList();
	private int currentIndex;
	private int filledBytes;
	private byte[] currentBlock;
	private int count;

	public GrowableByteBuffer() {
		this(1024);
	}

	/**
	 * A size of 0 is accepted; the first write then allocates a block large enough for the whole
	 * write.
	 */
	public GrowableByteBuffer(int initialSize) {
		if (initialSize < 0) {
			throw new IllegalArgumentException("Negative initial size: " + initialSize);
		}
		allocateBlock(initialSize);
	}

	private byte[] getBlock(int index) {
		return (byte[]) blocks.get(index);
	}

	private void allocateBlock(int needed) {
		if (currentIndex < blocks.size() - 1) {
			filledBytes += currentBlock.length;
			++currentIndex;
			currentBlock = getBlock(currentIndex);
		} else {
			int newBlockSize;
			if (currentBlock == null) {
				newBlockSize = needed;
				filledBytes = 0;
			} else {
				// With a 4-byte first block and a 10-byte write, the new block gets max(8, 10 - 0)
				// = 10 bytes and filledBytes becomes 4, so the remaining 6 bytes fit.
				newBlockSize = Math.max(currentBlock.length << 1, needed - filledBytes);
				filledBytes += currentBlock.length;
			}

			currentIndex++;
			currentBlock = new byte[newBlockSize];
			blocks.add(currentBlock);
		}
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) {
		if ((off < 0) || (off > b.length) || (len < 0) || ((off + len) > b.length) || ((off + len) < 0)) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return;
		}
		int newcount = count + len;
		int remaining = len;
		int inBufferPos = count - filledBytes;
		while (remaining > 0) {
			int part = Math.min(remaining, currentBlock.length - inBufferPos);
			System.arraycopy(b, len - remaining + off, currentBlock, inBufferPos, part);
			remaining -= part;
			if (remaining > 0) {
				allocateBlock(newcount);
				inBufferPos = 0;
			}
		}
		count = newcount;
	}

	@Override
	public synchronized void write(int b) {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void close() {
	}

	/**
	 * Copies blocks in list order and stops once count bytes are taken, which drops the unused
	 * tail of the last block.
	 */
	public synchronized byte[] toByteArray() {
		int remaining = count;
		int pos = 0;
		byte[] newbuf = new byte[count];
		for (int i = 0; i < blocks.size(); i++) {
			byte[] buf = getBlock(i);
			int c = Math.min(buf.length, remaining);
			System.arraycopy(buf, 0, newbuf, pos, c);
			pos += c;
			remaining -= c;
			if (remaining == 0) {
				break;
			}
		}
		return newbuf;
	}

	@Override
	public String toString() {
		// Decodes with the platform default charset.
		return new String(toByteArray());
	}
}
