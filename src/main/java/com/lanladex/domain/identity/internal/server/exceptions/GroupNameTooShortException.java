/*
 * Checked exception for a group name that is too short, holding two counts given at construction
 * and building its text from the "Acceptor.letters" resource message.
 */
package com.lanladex.domain.identity.internal.server.exceptions;

import com.lanladex.application.resources.Messages;

public class GroupNameTooShortException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final int LONG_NAME_AFTER = 10;

    private int founded;
    private int length;

    public GroupNameTooShortException(final int founded, final int length) {
        this.founded = founded;
        this.length = length;
    }

    /**
     * The text is formatted on each call from the "Acceptor.letters" resource with length; founded
     * is only compared against LONG_NAME_AFTER.
     */
    @Override
    public String getMessage() {
        if (founded >= LONG_NAME_AFTER) {
            return Messages.format("Acceptor.letters", length);
        } else {
            return Messages.format("Acceptor.letters", length);
        }
    }

}
