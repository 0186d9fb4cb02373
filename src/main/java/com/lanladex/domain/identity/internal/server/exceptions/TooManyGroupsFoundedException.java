/*
 * Checked exception that stores the group limit passed in and reports it through getMessage as the
 * "Acceptor.errortoomany" resource text, formatted anew on each call.
 */
package com.lanladex.domain.identity.internal.server.exceptions;

import com.lanladex.application.resources.Messages;

public class TooManyGroupsFoundedException extends Exception {
    private static final long serialVersionUID = 1L;

    private int maxFoundableGroups;

    public TooManyGroupsFoundedException(final int maxFoundableGroups) {
        this.maxFoundableGroups = maxFoundableGroups;
    }

    @Override
    public String getMessage() {
        return Messages.format("Acceptor.errortoomany", maxFoundableGroups);
    }

}
