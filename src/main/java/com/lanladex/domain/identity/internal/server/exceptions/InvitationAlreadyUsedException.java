/*
 * Checked exception that carries no data, so callers can tell it apart only by its type.
 */
package com.lanladex.domain.identity.internal.server.exceptions;

public class InvitationAlreadyUsedException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvitationAlreadyUsedException() {
    }
    
}
