/*
 * Checked exception for a failed conversion, optionally wrapping the exception that caused it.
 */
package com.lanladex.domain.meta.transactions.helper;

public class ConversionFailedException extends Exception {
    private static final long serialVersionUID = 1L;
    
    public ConversionFailedException() {
        super();
    }
    
    public ConversionFailedException(Exception e) {
        super(e);
    }

}
