package com.lanladex.common.publik;

import java.nio.ByteBuffer;

/**
 * A record that knows the size of the subtree behind it.
 */
public abstract class SizedRecord
{
	private long size;
	
	public SizedRecord(long size)
	{
		this.size = size;
	}
	protected SizedRecord()
	{
	}
	
	protected void writeSize(ByteBuffer buffer)
	{
		buffer.putLong(size); // Takes 8 bytes
	}
	protected void readSize(ByteBuffer buffer)
	{
		size = buffer.getLong(); // Takes 8 bytes
	}
}
