/*
 * Checked exception for an invalid certificate, built from a message, a wrapped cause, both, or
 * neither.
 */
package com.lanladex.common.security.exception;

import org.bouncycastle.crypto.InvalidCipherTextException;

/**
 * Exception thrown when the certificate is invalid.
 * 
 */
public class InvalidCertificateException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidCertificateException(String message)
	{
		super(message);
	}

	public InvalidCertificateException(Exception ex)
	{
		super(ex);
	}

    public InvalidCertificateException()
    {
    }

    /**
     * The message-and-cause form takes only an InvalidCipherTextException as its cause.
     */
    public InvalidCertificateException(String message, InvalidCipherTextException e)
    {
        super(message, e);
    }

}
