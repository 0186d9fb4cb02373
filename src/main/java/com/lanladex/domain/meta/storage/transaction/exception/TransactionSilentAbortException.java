package com.lanladex.domain.meta.storage.transaction.exception;

/**
 * When a transaction throws this exception it will be aborted but the user won't be informed 
 */
public class TransactionSilentAbortException extends TransactionExecutionException {
    private static final long serialVersionUID = 1L;
    
    /**
     * Every constructor of this type leaves the report flag false, so isReport() is always false
     * here.
     */
    public TransactionSilentAbortException() {
        super("Silent abort", false);
    }
    
    public TransactionSilentAbortException(Throwable cause) {
        super(cause);
    }
    
    public TransactionSilentAbortException(String message) {
        super(message);
    }
}
