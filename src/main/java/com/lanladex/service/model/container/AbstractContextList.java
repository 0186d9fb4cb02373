/*
 * Base for context lists that carry an optional status, which the no-argument constructor leaves
 * null.
 */
package com.lanladex.service.model.container;

public abstract class AbstractContextList implements ContextMarker {

	private EContextStatus status;

	public AbstractContextList(){
		this(null);
	}
	public AbstractContextList(EContextStatus status) {
		this.status = status;
	}
}
