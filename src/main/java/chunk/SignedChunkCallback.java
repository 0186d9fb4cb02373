/*
 * Reports the list lookup for one SignedChunk to the task runner. A list becomes a verified or
 * unverified result, and I/O or remote failures from either error interface are routed to the same
 * addError call.
 */
package chunk;

import fragments.FragmentList;
import protocol.ErrorHandler;
import protocol.HandlerState;

import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.domain.meta.transactions.helper.TransactionTaskRunner;

import java.io.IOException;

class SignedChunkCallback implements HandlerState, ErrorHandler {
    final SignedChunk chunk;
    private final TransactionTaskRunner helper;

    SignedChunkCallback(SignedChunk chunk, TransactionTaskRunner helper) {
        this.chunk = chunk;
        this.helper = helper;
    }

    /**
     * The chunk counts as verified when the list server holds a fragment list for it.
     */
    public void onList(FragmentList fragments) {
        // A null or empty list gives false, so a list of size 0 ends as addResult(chunk, false).
        onComplete(fragments != null && fragments.getSize() > 0);
    }

    public void onIOException(IOException ex) {
        // Both exception entry points delegate to the ErrorHandler methods, so each failure is
        // reported once, through addError.
        onIOError(ex);
    }

    public void onRemoteException(RemoteException ex) {
        onRemoteError(ex);
    }

    public void onComplete(boolean verified) {
        helper.addResult(chunk, verified);
    }

    public void onIOError(IOException ex) {
        helper.addError(chunk, ex);
    }

    public void onRemoteError(RemoteException ex) {
        helper.addError(chunk, ex);
    }
}
