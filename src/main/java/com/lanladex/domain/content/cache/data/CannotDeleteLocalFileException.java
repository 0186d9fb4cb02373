/*
 * Checked exception that LocalFile.markInvalid throws when the entry is still open or pinned.
 */
package com.lanladex.domain.content.cache.data;

public class CannotDeleteLocalFileException extends Exception {
	private static final long serialVersionUID = 1L;

	public CannotDeleteLocalFileException() {
	}
}
