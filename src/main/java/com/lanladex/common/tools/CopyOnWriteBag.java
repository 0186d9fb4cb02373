/*
 * Holds distinct non-null objects in an array that each add replaces rather than edits, so an
 * iterator works over a fixed snapshot without locking.
 */
package com.lanladex.common.tools;

import java.util.Iterator;

public class CopyOnWriteBag implements Iterable {

	private static final Object[] EMPTY_ARRAY=new Object[0];
	private volatile Object [] items=EMPTY_ARRAY;
	
	public synchronized void add(Object obj) {
		if (obj==null) throw new IllegalArgumentException();
		items=ArrayUtil.appendIfAbsent(items, obj, new Object[items.length+1]);
	}

	public Iterator iterator() {
		Object [] x=items;
		return new ArrayIterator(this,x);
	}
	
}
