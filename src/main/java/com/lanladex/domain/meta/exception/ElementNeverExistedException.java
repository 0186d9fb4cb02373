package com.lanladex.domain.meta.exception;

import com.lanladex.common.domain.KeyKey;

/**
 * Thrown for a key whose element was never created.
 */
public class ElementNeverExistedException extends ElementException {
	private static final long serialVersionUID = 1L;

	public ElementNeverExistedException() {
		super();
	}

	public ElementNeverExistedException(KeyKey key) {
		super(key);
	}

	@Override
	public boolean doesNotExist() {
		return true;
	}
}
