/*
 * Runtime exception for an intentional shutdown. It is not unexpected, its logging hook does
 * nothing, and the boolean constructor sets whether a restart is allowed.
 */
package com.lanladex.common.exception;

public class FriendlyShutdownRuntimeException extends ApplicationRuntimeException {

    private static final long serialVersionUID = 1L;

    public FriendlyShutdownRuntimeException(boolean restartAllowed) {
        super();
        setRestart(restartAllowed);
    }

    public FriendlyShutdownRuntimeException(String s) {
        super(s);
    }

    public boolean isUnexpected() {
        return false;
    }

    protected void logException(Thread thread) {
        // not logged
    }

}
