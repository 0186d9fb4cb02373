/*
 * Keeps the most recent objects, newest first, up to a fixed capacity; adds and snapshots are
 * synchronized on the instance.
 */
package status.page;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BoundedList {
	private final int capacity;
	private final LinkedList entries;

	public BoundedList(int capacity) {
		this.capacity = capacity;
		entries  = new LinkedList();
	}

	public synchronized void add(Object obj) {
		// With capacity 3, adding a, b, c and d leaves d, c, b; the oldest entry is dropped.
		if(entries.size() == capacity) {
			entries.removeLast();
		}
		entries.addFirst(obj);
	}

	public synchronized List getList() {
		return new ArrayList(entries);
	}
}
