package com.lanladex.domain.meta.exception;

import com.lanladex.common.domain.KeyKey;

/**
 * Thrown where an element was looked up in the local cache only and is not there.
 */
public class ElementIsNotInCacheElementException extends ElementException {
	private static final long serialVersionUID = 1L;

	public ElementIsNotInCacheElementException(KeyKey key) {
		super(key);
	}
}
