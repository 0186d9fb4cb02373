package com.lanladex.common.exception;

import java.io.IOException;

/**
 * Class that wraps any exception in an IOException
 * 
 */
public class IOWrappedException extends IOException {

	private static final long serialVersionUID = 1L;

	public IOWrappedException(Throwable cause) {
		this.initCause(cause);
	}

}
