/*
 * Walks an array snapshot given by a CopyOnWriteBag in index order; the owner reference is stored
 * but never read here, and remove always throws.
 */
package com.lanladex.common.tools;

import com.lanladex.common.exception.NotImplementedException;

import java.util.Iterator;

class ArrayIterator implements Iterator {
	private final Object[] items;
	int pos;
	final CopyOnWriteBag owner;

	ArrayIterator(CopyOnWriteBag owner, Object[] array) {
		this.owner = owner;

		items = array;
		pos = 0;
	}

	public boolean hasNext() {
		if (pos < items.length)
			return true;
		return false;
	}

	public Object next() {
		// Past the end this throws ArrayIndexOutOfBoundsException, so callers must check hasNext
		// first.
		return items[pos++];
	}

	public void remove() {
		throw new NotImplementedException();
	}
}
