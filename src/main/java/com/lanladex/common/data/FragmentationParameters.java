package com.lanladex.common.data;

import java.nio.ByteBuffer;

public class FragmentationParameters {

	private short m;
	private short n;
	private int blockSize;
	private int numberOfBlocks;

	public FragmentationParameters(long size) {

		assert size > 300 * 1000;

		short m = computeM(size);
		short n = (short) (10 * m);
		assert n <= 1000;

		int blockSize = m * 1024;
		int numberOfBlocks;
		if ((size % blockSize) == 0)
			numberOfBlocks = (int) (size / blockSize);
		else
			numberOfBlocks = (int) (size / blockSize) + 1;

		setParameters((byte) 1, m, n, blockSize, numberOfBlocks);

	}

	private FragmentationParameters(ByteBuffer rawMeta) {
		setParameters(rawMeta.get(), // version
				rawMeta.getShort(), // m
				rawMeta.getShort(), // n
				rawMeta.getInt(), // blocksize
				rawMeta.getInt() // numberofblocks
				);
	}

	private void setParameters(byte version, short m, short n, int blockSize, int numberOfBlocks) {
		assert version == 1;
		this.m = m;
		this.n = n;
		this.blockSize = blockSize;
		this.numberOfBlocks = numberOfBlocks;
	}

	/** Returns the parameter m */
	public short getM() {
		return m;
	}

	/** Returns the parameter n such that n=10*m */
	public short getN() {
		return n;
	}

	public int getNumberOfBlocks() {
		return numberOfBlocks;
	}

	/** Get the size of each block in this split info */
	public int getBlockSize() {
		return blockSize;
	}

	/** Returns the number of blocks times the block size */
	public long getTotalSize() {
		return (long) numberOfBlocks * (long) blockSize;
	}

	/**
	 * Number of blocks times the unit size
	 */
	public int getFragSize() {
		return getNumberOfBlocks() * getUnitSize();
	}

	/**
	 * Return the size of an element in a fragment
	 */
	public int getUnitSize() {
		return 1024;
	}

	/** Compute m from the size, at most 100 */
	private short computeM(long size) {
		if (size > Integer.MAX_VALUE)
			return 100;
		else {
			return (short) Math.min(size / (10 * 1024), 100);
		}
	}

	public void toBytes(ByteBuffer buf) {
		buf.put((byte) 1);
		buf.putShort(m);
		buf.putShort(n);
		buf.putInt(blockSize);
		buf.putInt(numberOfBlocks);
	}

	public static FragmentationParameters readFrom(ByteBuffer buf) {
		return new FragmentationParameters(buf);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + blockSize;
		result = prime * result + m;
		result = prime * result + n;
		result = prime * result + numberOfBlocks;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FragmentationParameters other = (FragmentationParameters) obj;
		if (blockSize != other.blockSize)
			return false;
		if (m != other.m)
			return false;
		if (n != other.n)
			return false;
		if (numberOfBlocks != other.numberOfBlocks)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "FragmentationParameters[" + "m=" + m + ", n=" + n + ", blockSize=" + blockSize + ", numberOfBlocks="
				+ numberOfBlocks + ", fragSize=" + getFragSize() + "]";
	}

}
