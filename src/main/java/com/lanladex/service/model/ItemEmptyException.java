/*
 * Unchecked signal, through ModelException, that a requested item could not be obtained. It
 * carries the underlying failure as its cause, so callers can tell a missing element from an
 * access problem.
 */
package com.lanladex.service.model;

import com.lanladex.common.tools.TaskAbortedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NotLoggedInException;

public class ItemEmptyException extends ModelException {
	private static final long serialVersionUID = 1L;
	
	public ItemEmptyException() {
		super("The requested item is empty, maybe it has been deleted or you are not logged in");
	}

	public ItemEmptyException(ElementException e) {
		super(e, e.getElementDescription());
	}

	public ItemEmptyException(String msg) {
		super(msg);
	}

	public ItemEmptyException(ElementException e, String msg) {
		super(e, msg);
	}

	public ItemEmptyException(TaskAbortedException e) {
		super(e);
	}

	/**
	 * Falls back to the runtime class's simple name; for example, one built from an
	 * ElementException whose description is null reports "ItemEmptyException".
	 */
	@Override
	public String getMessage() {
		String msg = super.getMessage();
		return (msg == null) ? getClass().getSimpleName() : msg;
	}
	
	/**
	 * True only when the cause is an ElementException that reports doesNotExist; no cause, or any
	 * other cause, gives false.
	 */
	public boolean doesNotExist(){
		Throwable cause = getCause();
		if (cause instanceof ElementException &&
			((ElementException)cause).doesNotExist())
			return true;
		
		return false;
	}
	
	public boolean isAccessProblem() {
		if ((getCause() instanceof ElementUndecryptableException) ||
				(getCause() instanceof NotLoggedInException))
			return true;
		else
			return false;
	}

}
