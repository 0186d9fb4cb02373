/*
 * Remote exception that carries a message id beside its text. createFeedbackException passes both
 * to Messages.getString and wraps the result in a FeedbackException with false as its flag.
 */
package com.lanladex.common.rmi.exception;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.exception.FeedbackException;

public class RemoteFeedbackException extends RemoteException {

    private static final long serialVersionUID = 1L;

    private String messageId;

    public RemoteFeedbackException(String messageId, String message) {
        super(message);
        this.messageId = messageId;
    }

    public FeedbackException createFeedbackException() {
        return new FeedbackException(Messages.getString(messageId, getMessage()), false);
    }

}
