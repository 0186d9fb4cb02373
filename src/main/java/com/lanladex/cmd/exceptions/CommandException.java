/*
 * Wraps a failure in a command execution error and picks a numeric code from the cause's type, so
 * callers get a fixed code and need not inspect the cause. Both constructors hand the cause to the
 * superclass along with the code from guessCode, and the second also passes a message. The codes
 * run from 100 to 112, and a cause that matches no known type gets 0 after a warning is logged.
 */
package com.lanladex.cmd.exceptions;

import com.lanladex.api.CommandExecutionException;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.common.exception.PatienceOverException;
import com.lanladex.common.tools.TaskAbortedException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.exception.QuotaExceededException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ModelException;

import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommandException extends CommandExecutionException {
    private static final long serialVersionUID = 1443353438070041950L;
    private static final Logger log = Logger.getAnonymousLogger();

    /**
     * Codes 100 to 112; only the two public codes, NO_SUCH_UPLOAD and NO_SUCH_DOWNLOAD, are never
     * returned by guessCode.
     */
    private static final int OPERATION_ABORTED = 100;
    private static final int NOT_LOGGED_IN = 101;
    private static final int SESSION_NOT_OPENED = 102;
    private static final int PENDING_OPERATIONS = 103;
    private static final int INVALID_FILE_NAME = 104;
    private static final int ITEM_NOT_ACCESSIBLE = 105;
    private static final int FOLDER_NOT_EMPTY = 106;
    private static final int QUOTA_EXCEEDED = 107;
    private static final int NOT_A_FOLDER = 108;
    public static final int NO_SUCH_UPLOAD = 109;
    private static final int UNKNOWN_HOST = 110;
    private static final int METADATA_NOT_SET = 111;
    public static final int NO_SUCH_DOWNLOAD = 112;

    public CommandException(Throwable t) {
        super(guessCode(t), t);
    }

    public CommandException(Throwable t, String m) {
        super(guessCode(t), m, t);
    }

    /**
     * Checks run in order and the first match wins; instanceof also matches subclasses. A null
     * cause matches nothing, so it logs the warning and returns 0.
     */
    private static int guessCode(Throwable t) {
        if (t instanceof NotLoggedInException) {
            return NOT_LOGGED_IN;
        }

        if (t instanceof SessionNotOpenedException) {
            return SESSION_NOT_OPENED;
        }

        if (t instanceof PendingOperationsException) {
            return PENDING_OPERATIONS;
        }

        if (t instanceof InvalidFileNameException) {
            return INVALID_FILE_NAME;
        }

        // Empty items and every ModelException share one code, so callers cannot tell them apart
        // by code.
        if (t instanceof ItemEmptyException || t instanceof ModelException) {
            return ITEM_NOT_ACCESSIBLE;
        }

        if (t instanceof FolderNotEmptyException) {
            return FOLDER_NOT_EMPTY;
        }

        if (t instanceof QuotaExceededException) {
            return QUOTA_EXCEEDED;
        }

        if (t instanceof NotAFolderException) {
            return NOT_A_FOLDER;
        }

        if (t instanceof UnknownHostException) {
            return UNKNOWN_HOST;
        }

        if (t instanceof MetadataNotSetException) {
            return METADATA_NOT_SET;
        }

        // Five unrelated failure types, among them thread interruption, all map to
        // OPERATION_ABORTED.
        if (t instanceof TransactionExecutionException ||
                t instanceof InterruptedException ||
                t instanceof PatienceOverException ||
                t instanceof TaskAbortedException ||
                t instanceof FeedbackException) {
            return OPERATION_ABORTED;
        }

        // The warning with its stack trace is the only trace of an unmapped cause; the caller just
        // sees code 0.
        log.log(Level.WARNING, "unknown exception type", t);
        return 0;
    }
}
