package com.lanladex.common.publik;

/**
 * Signals that a search term is invalid.
 */
public class InvalidTermException extends Exception {
	
    private static final long serialVersionUID = 1L;
	
    public InvalidTermException(){
        super();
    }
    
    public InvalidTermException(String message){
        super(message);
    }

}
