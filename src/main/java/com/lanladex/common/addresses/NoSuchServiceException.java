/*
 * Checked exception with a message; EServerType.hasFrontend reads it as meaning no frontend port.
 */
package com.lanladex.common.addresses;

public class NoSuchServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    public NoSuchServiceException(String s) {
        super(s);
    }
}
