/*
 * Holds five int fields of an index entry and writes or reads them as five ints, 20 bytes in all,
 * in one fixed order.
 */
package app.index;

import java.nio.ByteBuffer;

public class TreeLeaf {

	private int blockIndex;
	private int srcOffset;
	private int dstOffset;
	private int length;
	private int flags;
	public TreeLeaf(int blockIndex, int srcOffset, int dstOffset, int length, int flags)
	{
		this.blockIndex = blockIndex;
		this.srcOffset = srcOffset;
		this.dstOffset = dstOffset;
		this.length = length;
		this.flags = flags;
	}

	public void toBytes(ByteBuffer out)
	{
		out.putInt(blockIndex);
		out.putInt(srcOffset);
		out.putInt(dstOffset);
		out.putInt(length);
		out.putInt(flags);
	}
	
	public static TreeLeaf readLeaf(ByteBuffer bin)
	{
		// The layout has no tags, so this order must match toBytes exactly.
		int blockIndex = bin.getInt();
		int srcOffset = bin.getInt();
		int dstOffset = bin.getInt();
		int length = bin.getInt();
		int flags = bin.getInt();
		
		return new TreeLeaf(blockIndex,
			srcOffset,
			dstOffset,
			length,
			flags);
	}
}
