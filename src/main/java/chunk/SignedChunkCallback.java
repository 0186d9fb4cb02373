package chunk;

import app.listcheck.CompletionCallback;

import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.domain.meta.transactions.helper.TransactionTaskRunner;

import java.io.IOException;

/**
 * Reports whether a signed chunk fetch was verified. IO and remote errors are recorded against the
 * same chunk.
 */
class SignedChunkCallback implements CompletionCallback {
    final SignedChunk chunk;
    private final TransactionTaskRunner helper;

    SignedChunkCallback(SignedChunk chunk, TransactionTaskRunner helper) {
        this.chunk = chunk;
        this.helper = helper;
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
