/*
 * Checked exception type with no message or state of its own.
 */
package com.lanladex.domain.meta.exception;

public class InvalidMemberShipCardException extends Exception {
	private static final long serialVersionUID = 1L;
}
