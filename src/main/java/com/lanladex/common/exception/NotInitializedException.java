/*
 * Plain checked exception that carries no message and no cause.
 */
package com.lanladex.common.exception;

public class NotInitializedException extends Exception {

    private static final long serialVersionUID = 1L;

}
