/*
 * IOException for an unreadable cache record; FileCache catches it apart from EOFException to
 * report and rebuild.
 */
package com.lanladex.common.persistence.trivial;

import java.io.IOException;

public class FileCorruptedExcepion extends IOException {
	private static final long serialVersionUID = 1L;

	public FileCorruptedExcepion() {
	}

	public FileCorruptedExcepion(Throwable cause) {
		initCause(cause);
	}

	public FileCorruptedExcepion(String message) {
		super(message);
	}
}
