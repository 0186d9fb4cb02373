/*
 * Model failure for a missing login, optionally wrapping the domain-level NotLoggedInException as
 * its cause.
 */
package com.lanladex.service.model;

import com.lanladex.domain.meta.exception.NotLoggedInException;

public class NotLoggedInModelException extends ModelException {
	private static final long serialVersionUID = 1L;
	
	public NotLoggedInModelException() {
		super();
	}
	
	public NotLoggedInModelException(NotLoggedInException e) {
		super(e);
	}
}
