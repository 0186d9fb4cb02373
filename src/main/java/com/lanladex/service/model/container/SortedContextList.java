/*
 * Context list that also keeps named entries sorted by name; the array passed in is sorted in
 * place.
 */
package com.lanladex.service.model.container;

import storage.index.NamedEntry;

import java.util.Arrays;

public class SortedContextList extends ContextList {
	private NamedEntry[] sortedItems;

	public SortedContextList(PagedContainer[] child, boolean isVLC) {
		// Status is VLC when isVLC is set, otherwise null.
		super(child, isVLC ? EContextStatus.VLC : null);
	}

	public void setSortedItems(NamedEntry[] items) {
		this.sortedItems = items;
		if (items != null) {
			Arrays.sort(items, new ContextNameComparator(this));
		}
	}

}
