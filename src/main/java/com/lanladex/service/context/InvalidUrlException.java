/*
 * Checked exception carrying either a message or a wrapped cause, with no other state.
 */
package com.lanladex.service.context;

public class InvalidUrlException extends Exception {
    
    private static final long serialVersionUID = 1L;

    public InvalidUrlException(Exception e){
        super(e);
    }
    
    public InvalidUrlException(String s) {
        super(s);
    }

}
