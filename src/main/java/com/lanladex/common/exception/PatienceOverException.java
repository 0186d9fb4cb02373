/*
 * Checked exception that can be built with or without a message text.
 */
package com.lanladex.common.exception;

public class PatienceOverException extends Exception {

    private static final long serialVersionUID = 1L;

    public PatienceOverException(String msg) {
        super(msg);
    }

    public PatienceOverException() {
    }

}
