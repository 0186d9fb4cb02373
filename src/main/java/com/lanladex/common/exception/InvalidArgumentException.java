/*
 * Unchecked application exception for a bad argument; both constructors run the inherited logging
 * hook.
 */
package com.lanladex.common.exception;

public class InvalidArgumentException extends ApplicationRuntimeException {

    private static final long serialVersionUID = 1L;

    public InvalidArgumentException() {
        super();
    }

    public InvalidArgumentException(String string) {
        super(string);
    }

}
