/*
 * Checked exception that carries an alternative name string from the thrower; callers read it back
 * through getAlternative, and it is null if null was passed.
 */
package com.lanladex.domain.identity.internal.server.exceptions;

public class UsernameHasBeenTakenException extends Exception {

    private static final long serialVersionUID = 1L;

    private String alternative;

    public UsernameHasBeenTakenException(final String alternative) {
        this.alternative = alternative;
    }

    public String getAlternative() {
        return alternative;
    }

}
