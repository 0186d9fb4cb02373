/*
 * A single action that DependentTask runs when every pending load has finished.
 */
package app.transaction;

import com.lanladex.domain.meta.exception.InvalidTransactionContextException;

public interface CommitAction {
    void execute() throws InvalidTransactionContextException;
}
