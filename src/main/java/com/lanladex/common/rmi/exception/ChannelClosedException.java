/*
 * Checked exception with no fields or constructors of its own.
 */
package com.lanladex.common.rmi.exception;

public class ChannelClosedException extends Exception{

	private static final long serialVersionUID = 1L;

}
