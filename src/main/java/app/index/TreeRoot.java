/*
 * Joins a size with exactly seven TreeBranch entries and writes them as the size followed by each
 * branch in order.
 */
package app.index;

import com.lanladex.common.publik.SizedRecord;

import java.nio.ByteBuffer;

public class TreeRoot extends SizedRecord {

	private TreeBranch[] blocks = new TreeBranch[7];
	public TreeRoot(TreeBranch[] blocks, long size) {
		super(size);
		assert blocks != null;
		for (int i=0; i<7; ++i)
			assert blocks[i] != null;
		this.blocks = blocks;
	}

	public void toBytes(ByteBuffer out)
	{
		this.writeSize(out);
		for (int i=0; i< 7; ++i)
			blocks[i].toBytes(out);
	}
	
	public static TreeRoot readRoot(ByteBuffer bin)
	{
		// The size is read as a long before the seven branches, matching the order that toBytes
		// writes.
		long size = bin.getLong();
		TreeBranch[] blocks = new TreeBranch[7];
		for (int i=0; i<7; ++i)
			blocks[i] = TreeBranch.readBranch(bin);
		return new TreeRoot(blocks, size);
	}
}
