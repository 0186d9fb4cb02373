/*
 * Writes a list of TreeLeaf records as an int count followed by each leaf, and reads the same
 * layout back.
 */
package app.index;

import java.nio.ByteBuffer;

public class TreeBranch {

	private TreeLeaf[] leaves;

	public TreeBranch(TreeLeaf[] leaves)
	{
		assert leaves != null;
		this.leaves = leaves;
	}

	public void toBytes(ByteBuffer out)
	{
		int count = leaves.length;
		out.putInt(count);
		
		if (count == 0)
			return;
		for (int i=0; i<leaves.length; ++i)
			leaves[i].toBytes(out);
	}
	
	public static TreeBranch readBranch(ByteBuffer bin)
	{
		// Reading must start at the count; a count of 0 gives a branch with an empty leaf array.
		int count = bin.getInt();
		
		if (count == 0)
			return new TreeBranch(new TreeLeaf[0]);
		
		TreeLeaf[] res = new TreeLeaf[count];
		for (int i=0; i<count; ++i)
			res[i] = TreeLeaf.readLeaf(bin);
		
		return new TreeBranch(res);
	}
}
