/*
 * Unchecked application exception built only through the default constructor, which logs.
 */
package com.lanladex.common.exception;

public class NotPossibleException extends ApplicationRuntimeException {

    private static final long serialVersionUID = 1L;

}
