/*
 * Unchecked base for model failures, built from a message, a cause, or an element failure with its
 * own message.
 */
package com.lanladex.service.model;

import com.lanladex.domain.meta.exception.ElementException;

public class ModelException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ModelException () {
		super();
	}
	
	public ModelException (String msg) {
		super(msg);
	}
	
	public ModelException (ElementException cause, String msg) {
		super(msg, cause);
	}

	public ModelException(Exception e) {
		super(e);
	}	
}
