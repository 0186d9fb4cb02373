/*
 * Checked exception for a certificate whose address does not match; it extends
 * InvalidCertificateException, so any handler for that type catches it too.
 */
package com.lanladex.common.security.exception;

/**
 * Exception when the certificate's address does not match.
 * 
 */
public class InvalidCertificateAddressException extends InvalidCertificateException
{
	private static final long serialVersionUID = 1L;

	public InvalidCertificateAddressException(String message)
	{
		super(message);
	}

	public InvalidCertificateAddressException(Exception ex)
	{
		super(ex);
	}

    public InvalidCertificateAddressException()
    {
    }
}
