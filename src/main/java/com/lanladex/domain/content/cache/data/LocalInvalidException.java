package com.lanladex.domain.content.cache.data;

/**
 * This LocalFile has already been marked invalid. Therefore, it should not
 * be used any more
 * 
 */
public class LocalInvalidException extends Exception {
	/**
	 * setPinned throws this once markInvalid has left the entry invalid.
	 */
	private static final long serialVersionUID = 1L;
}
