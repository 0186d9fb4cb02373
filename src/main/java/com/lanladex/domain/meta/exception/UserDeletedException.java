/*
 * Checked exception type with no message or state of its own.
 */
package com.lanladex.domain.meta.exception;

public class UserDeletedException extends Exception {
        private static final long serialVersionUID = 1L;
}
