package com.lanladex.domain.content.remote.upload.production;

/**
 * This exception is thrown to signal that no fragment is ready yet.
 * 
 * 
 */
public class NoFragmentReadyException extends Exception {

	/**
	 * Explicit serial version; callers can ask again once the pending batch completes.
	 */
	private static final long serialVersionUID = 1L;

}
