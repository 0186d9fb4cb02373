package com.lanladex.common.publik;

/**
 * A node with 5 children.
 */
public abstract class FanoutNode extends SizedRecord
{
	protected Container[] children = new Container[5];

	public FanoutNode(Container[] children, long size)
	{
		super(size);
		assert children != null;
		for (int i = 0; i < 5; i++) {
			assert children[i] != null;
		}
		this.children = children;
	}
	public Container getChild(byte index)
	{
		return children[index];
	}

	/**
	 * @return the child of the given mode (the category index)
	 */
	public Container toContainer(byte mode)
	{
		return getChild(mode);
	}
}
