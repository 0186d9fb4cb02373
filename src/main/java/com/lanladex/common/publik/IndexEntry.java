package com.lanladex.common.publik;

import com.lanladex.common.domain.ElementLink;

import java.nio.ByteBuffer;

/**
 * A file or folder metadata record, ordered by its key.
 */
public abstract class IndexEntry implements Comparable
{
	private ElementLink key;
	protected ItemCounters counters;
	protected int position;
	protected int length;
	
	/**
	 * @param key the link to the element
	 * @param counters the counters of this entry
	 * @param position the position of the entry's data
	 * @param length the length of the entry's data
	 */
	public IndexEntry(ElementLink key, ItemCounters counters, int position, int length)
	{
		assert key != null;
		this.key = key;
		this.counters = counters;
		this.position = position;
		this.length = length;
	}
	
	public ElementLink getKey()
	{
		return key;
	}
	public void writeTo(ByteBuffer out)
	{
		key.toBytes(out);
		counters.toBytes(out);
		out.putInt(position);
		out.putInt(length);
	}

	public abstract void toBytes(ByteBuffer buffer);
	public int getPosition()
	{
		return position;
	}

	public int compareTo(Object o)
	{
		IndexEntry other = (IndexEntry)o;
		return key.compareTo(other.getKey());
	}
	
	public boolean equals(Object other)
	{
		if (other instanceof IndexEntry) {
			return compareTo(other) == 0;
		} else {
			return false;
		}
	}

	public int hashCode()
	{
		return key.hashCode();
	}

}
