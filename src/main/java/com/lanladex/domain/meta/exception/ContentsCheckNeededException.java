package com.lanladex.domain.meta.exception;

/**
 * Signals that a contents check is needed
 */
public class ContentsCheckNeededException extends Exception {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Carries no message or cause; the type alone signals the check.
	 */
	public ContentsCheckNeededException(){ }
	
}
