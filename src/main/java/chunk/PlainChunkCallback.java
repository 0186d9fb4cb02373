/*
 * Forwards the content server's answer for one PlainChunk to the task runner: a lock result
 * becomes a result carrying whether the file existed, and I/O or remote failures become errors for
 * that chunk.
 */
package chunk;

import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.domain.content.remote.contentserver.LockStateListener;
import com.lanladex.domain.meta.transactions.helper.TransactionTaskRunner;

import java.io.IOException;

class PlainChunkCallback implements LockStateListener {
    final PlainChunk chunk;
    private final TransactionTaskRunner helper;

    PlainChunkCallback(PlainChunk chunk, TransactionTaskRunner helper) {
        this.chunk = chunk;
        this.helper = helper;
    }

    public void setLocked(boolean existed) {
        helper.addResult(chunk, existed);
    }

    public void onIOException(IOException ex) {
        helper.addError(chunk, ex);
    }

    public void onRemoteException(RemoteException ex) {
        helper.addError(chunk, ex);
    }

}
