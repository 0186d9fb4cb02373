package com.lanladex.domain.notifications.data;

import gnu.trove.TIntHashSet;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * This class keeps track of a set of ticks. <br>
 * The ticks are kept in an arbitrary order.
 */

public class TickSet {
	/* The set of tick positions. */
	private TIntHashSet ticks;
	/* The number of removed ticks. */
	private int removedCount;

	/**
	 * Creates a new TickSet.
	 */
	public TickSet() {
		this.ticks = new TIntHashSet();
	}

	/**
	 * Creates a new TickSet
	 * 
	 * @param reader
	 *            buffer
	 */
	public TickSet(ByteBuffer reader) {
		// Reads the layout written by toBytes: a 4-byte count, then that many 4-byte ticks.
		// Duplicate ticks in the input collapse, so size() can end up below the count.
		int sz = reader.getInt();
		this.removedCount = 0;
		this.ticks = new TIntHashSet(sz);
		for (int i = 0; i < sz; ++i)
			this.ticks.add(reader.getInt());
	}

	/**
	 * Empties the tick array. This method updates the removed count.
	 */
	public void clear() {
		// Counted before clearing, because size() is zero afterwards.
		this.removedCount += this.ticks.size();
		this.ticks.clear();
	}

	/**
	 * Removes the smallest ticks so that at most n remain and returns the
	 * remaining tick positions.
	 * 
	 * @param n
	 *            the maximum size of the returned array.
	 * @return an array with the remaining tick positions.
	 */
	public int[] retainLargest(int n) {
		// Ascending sort puts the smallest ticks first, so the first (size - n) entries are
		// removed. For example, {5, 1, 9, 3} with n = 2 drops 1 and 3 and keeps 5 and 9. n is
		// expected to be zero or more.
		if (this.ticks.size() > n) {
			int[] sorted = this.ticks.toArray();
			Arrays.sort(sorted);
			int[] toRemove = new int[sorted.length - n];
			System.arraycopy(sorted, 0, toRemove, 0, sorted.length - n);
			// Ticks trimmed here are not added to removedCount, unlike in clear and remove.
			this.ticks.removeAll(toRemove);
		}

		return this.ticks.toArray();
	}

	/**
	 * Adds a new tick.
	 * 
	 * @param tickPos
	 *            the absolute tick position (key).
	 */
	public void add(int tickPos) {
		this.ticks.add(tickPos);
	}

	/**
	 * Removes a tick from this set.
	 * 
	 * @param tickPos
	 *            the tick absolute position (key).
	 */
	public void remove(int tickPos) {
		// Counts only when the tick was present, so removing an absent tick does not look like a
		// change.
		if (this.ticks.remove(tickPos))
			++this.removedCount;
	}

	/**
	 * Returns the number of ticks.
	 * 
	 * @return the number of ticks in the set.
	 */
	public int size() {
		return this.ticks.size();
	}

	/**
	 * Resets the counter for the number of times a tick has been removed.
	 */
	public void resetRemovedCount() {
		this.removedCount = 0;
	}

	/**
	 * The number of removed ticks. This method is useful to check for changes
	 * in the TickSet. to find out whether something has changed, it is
	 * sufficient to compare the removal counters.
	 * 
	 * @return the number of removed ticks since last call of
	 *         {@link #resetRemovedCount()}.
	 */
	public int getRemovedCount() {
		return this.removedCount;
	}

	/**
	 * Returns a human representation of the TickSet.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.ticks.size());
		sb.append(" ticks");

		return sb.toString();
	}

	/**
	 * Writes the tickset in the given buffer. The tickset is written in 4 +
	 * (nrOfTicks * 4) bytes.
	 * 
	 * @param writer
	 *            the buffer.
	 */
	public void toBytes(ByteBuffer writer) {
		writer.putInt(this.ticks.size());
		int[] sorted = this.ticks.toArray();
		// Sorting makes the output independent of hash order, so equal sets give equal bytes.
		Arrays.sort(sorted);
		for (int tick : sorted)
			writer.putInt(tick);
	}
}
