package com.lanladex.data.misc.certificates;

/**
 * Thrown to signal that an upload permission to a given file could not be granted
 */
public class CannotGrantUploadPermissionException extends Exception {

	/**
	 * Explicit serial version keeps serialized instances compatible; change it only with the
	 * serialized form.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Creates the exception with an error message
	 */
	public CannotGrantUploadPermissionException(String message){ super(message); }
	
	
}
