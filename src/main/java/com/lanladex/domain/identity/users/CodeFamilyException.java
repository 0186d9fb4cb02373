/*
 * Checked promo-code error that carries only a caller-supplied message.
 */
package com.lanladex.domain.identity.users;

public class CodeFamilyException extends PromocodeException {

    private static final long serialVersionUID = 1;

    public CodeFamilyException(String s) {
        super(s);
    }
}
