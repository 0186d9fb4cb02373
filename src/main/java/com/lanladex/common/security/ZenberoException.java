package com.lanladex.common.security;

public class ZenberoException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ZenberoException(Exception e)
    {
        super(e);
    }

    public ZenberoException(String reason)
    {
        super(reason);
    }        
}
