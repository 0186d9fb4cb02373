package com.lanladex.service.model.item.obtained;

import java.io.File;
import java.io.IOException;

/**
 * Exception indicating that a target file already exists.
 * 
 */
public class DestinationAlreadyExistingException extends IOException {
	private static final long serialVersionUID = 1L;
	private File destination;

	/**
	 * Create an exception for the corresponding file
	 * 
	 * @param file
	 *            which already exists
	 */
	public DestinationAlreadyExistingException(final File file) {
		this.destination = file;
	}

	/**
	 * @return the existing destination file
	 */
	public File getFile() {
		return this.destination;
	}
}
