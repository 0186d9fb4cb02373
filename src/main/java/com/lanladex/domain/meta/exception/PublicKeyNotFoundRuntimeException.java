/*
 * Unchecked exception type with no message or state of its own.
 */
package com.lanladex.domain.meta.exception;

public class PublicKeyNotFoundRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

}
