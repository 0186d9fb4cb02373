package com.lanladex.domain.content.filecontent.exception;

/**
 * Exception thrown when a hash cannot be checked.
 */
public class CannotCheckHashException extends Exception {

    /**
     * A checked exception that sits outside the IOException hierarchy of this package.
     */
    private static final long serialVersionUID = 1L;

}
