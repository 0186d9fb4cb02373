/*
 * Promo-code error whose message quotes the code that was already used.
 */
package com.lanladex.domain.identity.users;

public class PromocodeAlreadyUsedExecption extends PromocodeException {

    private static final long serialVersionUID = 1;

    public PromocodeAlreadyUsedExecption(final String code) {
        super("Code '" + code + "' already used.");
    }
}
