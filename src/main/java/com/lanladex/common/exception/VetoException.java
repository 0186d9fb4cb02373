/*
 * Checked exception that carries only a message text.
 */
package com.lanladex.common.exception;

public class VetoException extends Exception {

    private static final long serialVersionUID = 1L;

    public VetoException(String msg) {
        super(msg);
    }
}
