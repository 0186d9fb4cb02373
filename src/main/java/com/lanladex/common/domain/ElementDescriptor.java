package com.lanladex.common.domain;

import cipher.SymmetricKey;

/**
 * An access entry as ElementMap hands it out: an element key with the key that opens it.
 */
public class ElementDescriptor extends ElementEntry {

	public ElementDescriptor(ElementKey key, SymmetricKey value) {
		super(key, value);
	}

}
