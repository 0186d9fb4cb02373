package com.lanladex.domain.content.remote.upload.production;

/**
 * This exception is thrown to signal that no more fragments can be
 * produced.
 * 
 * 
 */
public class CannotProduceMoreException extends Exception {

	/**
	 * Explicit serial version; the exception carries no state beyond its type.
	 */
	private static final long	serialVersionUID	= 1L;

}
