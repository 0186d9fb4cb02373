/*
 * Checked exception that either wraps an underlying exception as its cause or carries a text
 * reason.
 */
package com.lanladex.common.security;

public class KeyLinksException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * The wrapped exception becomes the cause, and its toString() becomes this exception's
     * message.
     */
    public KeyLinksException(Exception e)
    {
        super(e);
    }

    public KeyLinksException(String reason)
    {
        super(reason);
    }        
}
