/*
 * Orders named entries with String.compareTo on their names, case-sensitively;
 * SortableContextHolder sorts its items with it.
 */
package com.lanladex.service.model.container;

import storage.index.NamedEntry;

import java.util.Comparator;

class ItemNameComparator implements Comparator {
	final SortableContextHolder owner;

	ItemNameComparator(SortableContextHolder _owner) {
		owner = _owner;
	}

	public int compareNames(NamedEntry p0, NamedEntry p1) {
		return p0.getName().compareTo(p1.getName());
	}

	public int compare(Object p0, Object p1) {
		// Arguments that are not NamedEntry cause a ClassCastException.
		return compareNames((NamedEntry) p0, (NamedEntry) p1);
	}
}
