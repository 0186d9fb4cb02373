/*
 * IOException for a failed connection, with a localized message.
 */
package com.lanladex.common.exception;

import com.lanladex.application.resources.Messages;

import java.io.IOException;

public class CouldNotConnectException extends IOException {

    private static final long serialVersionUID = 1L;

    public CouldNotConnectException(String message) {
        super(message);
    }

    public CouldNotConnectException(Exception exception) {
        // Appends the original message on a new line when one exists; initCause is needed because
        // the String constructor sets no cause.
        this(exception.getMessage() == null ? Messages.getString("Error.CouldNotConnectException.msg") : Messages.getString("Error.CouldNotConnectException.msg") + "\n" + exception.getMessage());
        initCause(exception);
    }

    public String toString() {
        return super.toString();
    }
}
