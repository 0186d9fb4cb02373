/*
 * Element exception for a missing key; it is always built with the KeyKey.NULL constant.
 */
package com.lanladex.domain.meta.exception;

import com.lanladex.common.domain.KeyKey;

public class NullKeyElementException extends ElementException {
	private static final long serialVersionUID = 1L;

	public NullKeyElementException() {
		super(KeyKey.NULL);
	}

}
