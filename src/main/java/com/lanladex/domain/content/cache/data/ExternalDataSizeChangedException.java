package com.lanladex.domain.content.cache.data;

/**
 * The size of an external file has been changed
 * 
 */
public class ExternalDataSizeChangedException extends Exception {
	private long expectedSize;
	private static final long serialVersionUID = 1L;
	private long size;

	/**
	 * The first argument is the new size, the second the size that was expected.
	 */
	public ExternalDataSizeChangedException(long newSize, long expectedSize) {
		this.size = newSize;
		this.expectedSize = expectedSize;
	}
}
