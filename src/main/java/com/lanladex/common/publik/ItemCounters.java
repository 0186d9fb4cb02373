/*
 * Holds five int counters attached to an index entry and converts them to and from a buffer as a
 * format byte followed by five variable-length ints. Reading accepts format 1 or 2, and the fields
 * go in the order index, version, folder count, file count, item count, which writing must match.
 * The mutators bump single counters, and reset zeroes all five.
 */
package com.lanladex.common.publik;

import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

/**
 * A set of counters stored with an index entry.
 */
public class ItemCounters implements Cloneable
{
	private int index;
	private int version;
	private int itemCount;
	private int folderCount;
	private int fileCount;
	
	public ItemCounters()
	{
	}
	
	/**
	 * @param in the serialized counters, starting with a format byte (1 or 2)
	 */
	public ItemCounters(ByteBuffer in)
	{
		// This local byte is the format tag, not the version counter, which is read from the
		// stream next.
		final byte version = in.get();
		assert version == 1 || version == 2;
		
		index = BufferCodec.decodeVarInt(in);
		this.version = BufferCodec.decodeVarInt(in);
		folderCount = BufferCodec.decodeVarInt(in);
		fileCount = BufferCodec.decodeVarInt(in);
		itemCount = BufferCodec.decodeVarInt(in);

		if (version == 2) {
			BufferCodec.decodeVarInt(in); // format 2 carries one more value, which is skipped
		}
	}
	
	@Override
	public String toString()
	{
		return "i: " + index + ", v: " + version + ", f: " + folderCount + ", t: "
			+ fileCount + ", i: " + itemCount;
	}
			
	public void toBytes(ByteBuffer out)
	{
		// Always writes format 1, so the value skipped from format 2 is not written back.
		out.put((byte) 1);
		BufferCodec.encodeVarInt(out, index);
		BufferCodec.encodeVarInt(out, version);
		BufferCodec.encodeVarInt(out, folderCount);
		BufferCodec.encodeVarInt(out, fileCount);
		BufferCodec.encodeVarInt(out, itemCount);
	}
	public static ItemCounters read(ByteBuffer buffer) 
	{
		return new ItemCounters(buffer);
	}

	public void incrementVersion()
	{
		version++;
	}
	/**
	 * A folder also counts toward the file count, so removeFolder must undo both.
	 */
	public void addFolder()
	{
		folderCount++;
		fileCount++;
	}
	public void removeFolder()
	{
		folderCount--;
		fileCount--;
	}
	public void addFile()
	{
		fileCount++;
	}
	public void removeFile()
	{
		fileCount--;
	}
	
	public void countStampAdded()
	{
		fileCount++;
	}
	public void countStampRemoved()
	{
		fileCount--;
	}
	public void countChange()
	{
		version++;
	}
	public void countNew()
	{
		itemCount++;
	}
	public void reset()
	{
		index = 0;
		version = 0;
		itemCount = 0;
		folderCount = 0;
		fileCount = 0;
	}
	
	@Override
	public ItemCounters clone()
	{
		try {
			return (ItemCounters) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new ApplicationRuntimeException(e);
		}
	}
}
