package com.lanladex.domain.meta.storage.transaction.exception;

/**
 * Thrown by transactions that don't have any effect.
 */
public class TransactionWontHaveEffectException extends Exception {
    /**
     * Has no message or cause. Only the type signals that nothing would change.
     */
    private static final long serialVersionUID = 1L;
}
