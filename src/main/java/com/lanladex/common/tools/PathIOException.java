/*
 * An IOException subtype that carries only a message string.
 */
package com.lanladex.common.tools;

import java.io.IOException;

public class PathIOException extends IOException {
	
	private static final long serialVersionUID = 1L;

	public PathIOException (String messages) {
		super(messages);
	}

}
