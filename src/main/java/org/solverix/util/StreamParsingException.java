package org.solverix.util;

/**
 * Exception carrying the cause of a parsing error.
 */
public class StreamParsingException
    extends Exception
{
    Throwable         _e;

    public StreamParsingException(
        String  message,
        Throwable  e)
    {
        super(message);
        
        _e = e;
    }

    /**
     * The cause is kept in _e rather than passed to super, so it is returned from here and may be
     * null.
     */
    @Override
    public Throwable getCause()
    {
        return _e;
    }
}
