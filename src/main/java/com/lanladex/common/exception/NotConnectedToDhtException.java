/*
 * Checked NotConnectedException that carries no message and no cause.
 */
package com.lanladex.common.exception;

public class NotConnectedToDhtException extends NotConnectedException {

    private static final long serialVersionUID = 1L;

}
