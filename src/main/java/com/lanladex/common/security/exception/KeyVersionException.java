/*
 * Checked exception for a wrong key version, built either from a message or by wrapping an
 * InvalidCipherTextException as its cause.
 */
package com.lanladex.common.security.exception;

import org.bouncycastle.crypto.InvalidCipherTextException;

/**
* Wrong key version found.
*/
public class KeyVersionException extends Exception
{
    private static final long serialVersionUID = 1L;

    public KeyVersionException(String message)
    {
        super(message);
    }

    public KeyVersionException(InvalidCipherTextException e)
    {
        super(e);
    }
}
