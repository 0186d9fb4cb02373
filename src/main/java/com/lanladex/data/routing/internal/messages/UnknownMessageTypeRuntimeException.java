/*
 * Unchecked exception whose message is "Type: " followed by the given type byte.
 */
package com.lanladex.data.routing.internal.messages;

public class UnknownMessageTypeRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public UnknownMessageTypeRuntimeException(byte type) {
		super("Type: " + type);
	}

}
