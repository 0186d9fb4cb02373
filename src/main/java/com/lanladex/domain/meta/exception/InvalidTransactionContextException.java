/*
 * Element exception built only from the key of the affected element; it adds no state or message.
 */
package com.lanladex.domain.meta.exception;

import com.lanladex.common.domain.KeyKey;

public class InvalidTransactionContextException extends ElementException {
    private static final long serialVersionUID = 1L;

    public InvalidTransactionContextException(KeyKey key) {
        super(key);
    }

}
