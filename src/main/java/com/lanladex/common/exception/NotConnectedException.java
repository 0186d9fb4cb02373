/*
 * Abstract checked base for not-connected conditions, built with a message, a cause, or neither.
 */
package com.lanladex.common.exception;

public abstract class NotConnectedException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotConnectedException(String message) {
        super(message);
    }

    public NotConnectedException() {
        super();
    }

    public NotConnectedException(Exception e) {
        super(e);
    }

}
