package com.lanladex.common.security.exception;

/**
 * Thrown on incorrect AES padding of a message.
 * 
 */
public class BadPaddingRuntimeException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public BadPaddingRuntimeException(Exception ex)
	{
		super(ex);
	}
}
