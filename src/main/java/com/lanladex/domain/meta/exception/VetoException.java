/*
 * Checked exception whose only constructor requires a message.
 */
package com.lanladex.domain.meta.exception;

public class VetoException extends Exception {
	private static final long serialVersionUID = 1L;

	public VetoException(String m){
		super(m);
	}
}
