package com.lanladex.common.security.provider;

/**
 * Runtime Exception for operations on a disposed object 
 * 
 */
public class DisposedException extends RuntimeException
{

    private static final long serialVersionUID = 1L;

    public DisposedException()
    {
        super();
    }

    public DisposedException(String message)
    {
        super(message);
    }
}
