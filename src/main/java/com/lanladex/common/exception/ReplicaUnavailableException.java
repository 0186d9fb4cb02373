/*
 * Checked exception whose message reports the timeout waited and, in parentheses, the rto value.
 */
package com.lanladex.common.exception;

public class ReplicaUnavailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReplicaUnavailableException(long timeout, long rto) {
        super("Waited " + timeout + " (" + rto + ") but did not receive an answer");
    }

}
