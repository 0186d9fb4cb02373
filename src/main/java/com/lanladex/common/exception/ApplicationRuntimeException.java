/*
 * Unchecked application exception that calls the overridable logException hook from its
 * constructors and carries a restart flag. It can also search its cause chain for a
 * BasicFileOperationDatabaseException, which marks a disk I/O problem.
 */
package com.lanladex.common.exception;

import solrira.exception.BasicFileOperationDatabaseException;

public class ApplicationRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private boolean restart = false;

    public ApplicationRuntimeException() {
        super();
        // logException runs during construction, so an override must not depend on subclass
        // fields, because they are not yet set.
        logException(null);
    }

    public ApplicationRuntimeException(Object out) {
        super(out == null ? null : out.toString());
        logException(null);
    }

    public ApplicationRuntimeException(String message, Throwable cause) {
        super(message, cause);
        logException(null);
    }

    public ApplicationRuntimeException(Throwable cause) {
        this(cause, true);
    }

    public ApplicationRuntimeException(Thread thread, Throwable cause) {
        // cause must be non-null, since its message is read first.
        super(cause.getMessage(), cause);
        logException(thread);
    }

    /**
     * This is the only constructor that can skip the logging hook.
     */
    public ApplicationRuntimeException(Throwable cause, boolean logException) {
        super(cause.getMessage(), cause);
        if (logException) {
            logException(null);
        }
    }

    public boolean isUnexpected() {
        return true;
    }

    protected void logException(Thread thread) {
    }

    public void setRestart(boolean b) {
        this.restart = b;
    }

    public boolean shouldRestart() {
        return this.restart;
    }

    public boolean isDiskIOProblem() {
        return getDiskIOProblem() != null;
    }

    public BasicFileOperationDatabaseException getDiskIOProblem() {
        Throwable e = getCause();
        // Walks the whole cause chain and returns the first disk operation failure it finds, or
        // null.
        while (e != null) {
            if (e instanceof BasicFileOperationDatabaseException) {
                return (BasicFileOperationDatabaseException) e;
            }
            e = e.getCause();
        }
        return null;
    }

    public String getTitle() {
        // Falls back to the fixed title "Problem" when there is no cause.
        return getCause() == null ? "Problem" : getCause().getClass().getSimpleName();
    }

}
