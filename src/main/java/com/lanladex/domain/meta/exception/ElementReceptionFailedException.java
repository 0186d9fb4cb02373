/*
 * Reports that an element, named by its key, could not be received, optionally wrapping the cause.
 * Both the title and the element description come from fixed localized messages.
 */
package com.lanladex.domain.meta.exception;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.domain.KeyKey;

public class ElementReceptionFailedException extends ElementException {

	private static final long serialVersionUID = 1L;
	
	public ElementReceptionFailedException(KeyKey elementKey) {
		super(elementKey);
	}
	
	public ElementReceptionFailedException(KeyKey elementKey, Throwable cause) {
		super(elementKey, cause);
	}

	@Override
	public String getTitle() {
		return Messages.getString("Error.ElementReceptionFailedException.Title");
	}

	@Override
	public String getElementDescription() {
		return Messages.getString("Error.ElementReceptionFailedException.NoConnection");
	}

	

}
