/*
 * Signals that the element behind the given key has not arrived yet. Its element description is a
 * fixed localized message rather than text built from the key.
 */
package com.lanladex.domain.meta.exception;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.domain.KeyKey;

public class ElementNotYetArrivedException extends ElementException {
	private static final long serialVersionUID = 1L;
	
	public ElementNotYetArrivedException(KeyKey elementKey) {
		super(elementKey);
	}
	
	@Override
	public String getElementDescription() {
		return Messages.getString("Error.ElementNotYetArrivedException.NotYetArrived");
	}

}
