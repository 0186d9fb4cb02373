package com.lanladex.common.publik;

import com.lanladex.common.tools.CommonUtils;

import java.nio.ByteBuffer;

/**
 * A container of index entries with a count and flags.
 */
public abstract class Container
{
	/** All entries of this container. */
	protected IndexEntry[] entries;
	/**
	 * Bit 1 marks the rightmost container, bit 2 is the count flag. */
	protected byte flags;
	/** Serialized after the entries if there are any. */
	protected long count;

	public Container(IndexEntry[] entries, long count, boolean isRightmost, boolean hasChildrenCount)
	{
		assert entries != null;
		this.entries = entries;
		flags = CommonUtils.toggleBits(flags, (byte) 1, isRightmost);
		flags = CommonUtils.toggleBits(flags, (byte) 2, hasChildrenCount);
		this.count = count;
	}

	public Container(ByteBuffer buffer)
	{
		// Read entries
		final int size = buffer.getInt();
		entries = readEntries(size, buffer);
		if (size > 0) {
			count = buffer.getLong();
			flags = buffer.get();
		}
	}
	public boolean isSpecial()
	{
		return false;
	}
	public abstract IndexEntry[] readEntries(int size, ByteBuffer buffer);
	
	public IndexEntry[] getEntries()
	{
		return entries;
	}
	public long getCount()
	{
		return count;
	}

	/**
	 * True for the rightmost container, the last page of the results.
	 */
	public boolean isLastPage()
	{
		return CommonUtils.hasBits(flags, (byte) 1);
	}

	public boolean hasCountFlag()
	{
		return CommonUtils.hasBits(flags, (byte) 2);
	}

	public void toBytes(ByteBuffer buffer)
	{
		final int size = entries.length;
		buffer.putInt(size);
		if (size == 0) return;
		for (int i = 0; i < entries.length; i++) {
			entries[i].toBytes(buffer);
		}
		buffer.putLong(count);
		buffer.put(flags);
	}
	public String toString()
	{
		return getClass().getSimpleName() + " with " + entries.length + " entries";
	}
}
