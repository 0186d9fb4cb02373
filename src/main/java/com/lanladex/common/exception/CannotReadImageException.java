package com.lanladex.common.exception;

/**
 * Exception thrown when an image cannot be opened.
 *
 */
public class CannotReadImageException extends Exception {

    public CannotReadImageException() {
    }

    public CannotReadImageException(Throwable cause) {
        super(cause);
    }

    private static final long serialVersionUID = 1L;

}
