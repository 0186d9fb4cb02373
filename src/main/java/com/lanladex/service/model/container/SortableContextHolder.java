/*
 * Holds named entries sorted by name; setItems sorts the caller's array in place and stores null
 * without sorting.
 */
package com.lanladex.service.model.container;

import storage.index.NamedEntry;

import java.util.Arrays;

public class SortableContextHolder {

	private NamedEntry[] items;

	public void setItems(NamedEntry[] items) {
		this.items = items;
		if (items != null) {
			Arrays.sort(items, new ItemNameComparator(this));
		}
	}

}
