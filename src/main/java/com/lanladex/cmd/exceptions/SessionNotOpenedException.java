/*
 * Extends Throwable directly; CommandException maps it to SESSION_NOT_OPENED.
 */
package com.lanladex.cmd.exceptions;

public class SessionNotOpenedException extends Throwable {
    private static final long serialVersionUID = 289693158696150838L;
}
