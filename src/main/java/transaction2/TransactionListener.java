/*
 * Receives a transaction's outcome: onCommit gets the transaction, and onFailure gets it together
 * with a TransactionExecutionException reason.
 */
package transaction2;

import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

import transaction3.AbstractTransaction;

public interface TransactionListener {
    public void onCommit(final AbstractTransaction transaction);

    public void onFailure(final AbstractTransaction transaction, final TransactionExecutionException reason);
}
