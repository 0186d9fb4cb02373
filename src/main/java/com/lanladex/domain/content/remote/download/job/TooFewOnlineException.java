/*
 * Checked exception, not an IOException, built with or without a message.
 */
package com.lanladex.domain.content.remote.download.job;

public class TooFewOnlineException extends Exception {

    private static final long serialVersionUID = 1L;

    public TooFewOnlineException() {
        super();
    }

    public TooFewOnlineException(String message) {
        super(message);
    }
}
