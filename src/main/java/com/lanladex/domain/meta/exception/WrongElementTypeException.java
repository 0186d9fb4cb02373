/*
 * Element exception type with no constructor, message or state of its own.
 */
package com.lanladex.domain.meta.exception;

public class WrongElementTypeException extends ElementException {

	private static final long serialVersionUID = 1L;
}
