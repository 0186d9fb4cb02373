/*
 * Element exception for an element that could not be decrypted, built from a message, the element
 * itself, a cause or only a key. A flag records whether a password might still allow decryption.
 */
package com.lanladex.domain.meta.exception;

import com.lanladex.common.domain.KeyKey;
import meta.element.MetaElement;

public class ElementUndecryptableException extends ElementException {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays false unless the constructor taking the boolean sets it; every other constructor
	 * leaves it false.
	 */
	private boolean passwordHope = false;
	
	public ElementUndecryptableException(String m, MetaElement element) {
		super(m, element);
	}
	
	public ElementUndecryptableException(MetaElement elem) {
		super(elem);
	}

	public ElementUndecryptableException(MetaElement elem, boolean passwordHope) {
		super(elem);
		this.passwordHope = passwordHope;
	}

	public ElementUndecryptableException(MetaElement element, Exception e) {
		super(element,e);
	}
	
	public ElementUndecryptableException(KeyKey elementKey) {
		super(elementKey);
	}

	public boolean hasPasswordHope() {
		return passwordHope;
	}

}
