/*
 * NotConnectedException that uses a localized default message when built without arguments, and
 * otherwise the given message or cause.
 */
package com.lanladex.common.exception;

import com.lanladex.application.resources.Messages;

public class NotConnectedToNetworkException extends NotConnectedException {

    private static final long serialVersionUID = 1L;

    public NotConnectedToNetworkException() {
        this(Messages.getString("problem.NotConnected"));
    }

    public NotConnectedToNetworkException(String string) {
        super(string);
    }

    public NotConnectedToNetworkException(Exception e) {
        super(e);
    }

}
