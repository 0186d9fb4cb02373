/*
 * Base checked exception for promo-code errors, built with or without a message.
 */
package com.lanladex.domain.identity.users;

public class PromocodeException extends Exception {

    private static final long serialVersionUID = -4748292318721259844L;

    public PromocodeException(final String message) {
        super(message);
    }

    public PromocodeException() {
        super();
    }

}
