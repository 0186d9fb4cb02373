package transaction3;

import app.rpc.command.LinkCallback;

import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

/**
 * Receives the outcome of one commit; a transaction that is not sent reports its failure here.
 */
public interface ActionListHolder extends LinkCallback {

	public void reportFailure(TransactionExecutionException failure);
}
