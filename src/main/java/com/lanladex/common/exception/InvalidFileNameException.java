/*
 * Checked exception for a rejected file name; its message is the given text.
 */
package com.lanladex.common.exception;

public class InvalidFileNameException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidFileNameException(String fileName) {
        super(fileName);
    }
}
