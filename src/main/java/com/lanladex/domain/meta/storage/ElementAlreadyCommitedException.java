/*
 * Checked exception recording the key of an element found to be committed already; it sets no
 * message.
 */
package com.lanladex.domain.meta.storage;

import com.lanladex.common.domain.ElementKey;

public class ElementAlreadyCommitedException extends Exception {

	private static final long serialVersionUID = 1L;

	private ElementKey key;

	public ElementAlreadyCommitedException(ElementKey key) {
		this.key = key;
	}

}
