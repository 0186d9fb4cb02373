/*
 * Container that adds a page size, a scope, a type byte and load state to ContainerBase.
 * ContextList.updateContext replaces its items and then records the load state.
 */
package com.lanladex.service.model.container;

import com.lanladex.service.context.EScope;

public class PagedContainer extends ContainerBase {

	private int pageSize;
	private byte type = 0;
	private long lastRefresh;
	private boolean loaded;

	private EScope scope;

	public PagedContainer(String name, int pageSize) {
		this(name, pageSize, null, (byte) 0);
	}

	public PagedContainer(String name) {
		// Name-only containers get a page size of 100, no scope and type 0.
		this(name, 100, null, (byte) 0);
	}

	public PagedContainer(String name, int pageSize, EScope scope, byte enumType) {
		super(name);
		this.type = enumType;
		this.pageSize = pageSize;
		this.scope = scope;
	}

	public void setLoadState(boolean loaded, long last) {
		this.loaded = loaded;
		this.lastRefresh = last;
	}

	public int getPageSize() {
		return this.pageSize;
	}
}
