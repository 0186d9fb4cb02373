/*
 * List of paged containers with a status, whose entries are refreshed by index.
 */
package com.lanladex.service.model.container;

import java.util.ArrayList;

public class ContextList extends AbstractContextList {

	private PagedContainer[] contexts;

	public ContextList(PagedContainer[] child, EContextStatus status) {
		super(status);
		this.contexts = child;
	}

	public PagedContainer[] getContexts(boolean flat) {
		return this.contexts;
	}

	public void updateContext(int index, ArrayList items, long msTime, boolean data) {
		// Negative indexes count from the end: -1 with three contexts gives index 2.
		if (index < 0) {
			index = contexts.length + index;
		}
		contexts[index].setItems(items);
		contexts[index].setLoadState(data, msTime);
	}

	public PagedContainer[] getContextArray() {
		return contexts;
	}
}
