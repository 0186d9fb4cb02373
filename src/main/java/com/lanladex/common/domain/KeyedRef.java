/*
 * Pairs a FileName with an ElementKey. Identity and order come only from the name: equals,
 * hashCode and compareTo ignore the key.
 */
package com.lanladex.common.domain;

public class KeyedRef implements Comparable {
	
	public FileName	ref;
	public ElementKey	key;

	public KeyedRef(FileName ref,ElementKey key) {
		this.ref = ref; this.key = key;
	}

	public boolean equals(Object o){
		if (o instanceof KeyedRef) {
			// Unwraps the other ref and calls equals again. That call compares the names, so
			// equals also matches a bare FileName.
			return equals(((KeyedRef) o).ref);
		} 
		return this.ref.equals(o);
	}

	public int hashCode() {
		return ref.hashCode();
	}

	public int compareRef(KeyedRef b) {
		return ref.compareNames(b.ref);
	}

	public int compareRefOrder(KeyedRef b) {
		return ref.compareNames(b.ref);
	}

	public String toString() {
		return ref.toString();
	}

	public int compareTo(Object o) {
		return compareRef((KeyedRef) o);
	}

}
