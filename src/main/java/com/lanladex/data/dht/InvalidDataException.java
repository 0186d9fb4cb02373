package com.lanladex.data.dht;

/**
 * Thrown to signal a message with invalid address or content
 */
public class InvalidDataException extends Exception{
	
	/**
	 * Explicit serial version keeps serialized instances compatible across rebuilds.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception with a error message
	 */
	public InvalidDataException(String message){
		super(message);
	}
	
	/**
	 * Wraps the given exception into a new one.
	 */
	public InvalidDataException(Exception e){
		super(e);
	}
}
