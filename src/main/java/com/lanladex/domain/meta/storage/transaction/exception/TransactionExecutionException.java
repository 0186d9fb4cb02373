/*
 * Holds a transaction failure with a flag telling whether it should be reported. Only the
 * (message, cause) constructor always sets the flag; the cause-only and message-only forms leave
 * it false. getMessage falls back to a localized default when no message was given.
 */
package com.lanladex.domain.meta.storage.transaction.exception;

import com.lanladex.application.resources.Messages;

public class TransactionExecutionException extends Exception {
    private static final long serialVersionUID = 1L;
    
    private boolean report;
    
    public TransactionExecutionException(Throwable cause) {
        // The message is the cause's toString, so a null cause throws NullPointerException here.
        super(cause.toString(), cause);
    }
    
    public TransactionExecutionException(String msg, Throwable cause) {
        super(msg, cause);
        this.report = true;
    }
     
    public TransactionExecutionException(String message) {
        this(message, false);
    }
    
    public TransactionExecutionException(String message, boolean report) {
        super(message);
        this.report = report;
    }
    
    public boolean isReport() {
        return report;
    }

    @Override
    public String getMessage() {
        String msg = super.getMessage();
        if (msg == null)
            return Messages.getString("FacadeApplication.miscreason2");
        return msg;
    }
    
}
