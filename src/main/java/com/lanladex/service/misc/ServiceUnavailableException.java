/*
 * Checked exception that reports an unavailable service and keeps the failure as its cause.
 */
package com.lanladex.service.misc;

public class ServiceUnavailableException extends Exception{
	private static final long serialVersionUID = 1L;

	public ServiceUnavailableException(Exception e) {
		super(e);
	}
}
