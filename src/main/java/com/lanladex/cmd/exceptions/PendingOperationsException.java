/*
 * Checked Exception that CommandException maps to PENDING_OPERATIONS.
 */
package com.lanladex.cmd.exceptions;

public class PendingOperationsException extends Exception {
    private static final long serialVersionUID = -5935408476992184195L;
}
