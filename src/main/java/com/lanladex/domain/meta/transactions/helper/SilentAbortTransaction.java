/*
 * MultiTargetTransaction that gives each source key a RootAwareTargetFinder, which can mark that
 * the runner's root element has changed. When it has, perform throws
 * TransactionSilentAbortException instead of performing, so the user is not informed. isRetryable
 * always answers true.
 */
package com.lanladex.domain.meta.transactions.helper;

import app.element.Element;
import app.messages2.NotificationHandler;
import app.transaction3.TransactionElements;
import app.transactions.MultiTargetTransaction;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import com.lanladex.domain.meta.transactions.targetfinder.SharingChangeFinder;

/**
 * This retryable transaction aborts silently when its target finders see a change of the root
 */
class SilentAbortTransaction extends MultiTargetTransaction {
    /**
     * Written by RootAwareTargetFinder.shouldSkip and read in perform; once true, it stays true
     * for this instance.
     */
    boolean rootChanged = false;
    final TransactionTaskRunner owner;

    SilentAbortTransaction(TransactionTaskRunner owner, Element target, ElementKey[] sourceKeys, OwnedPayloadRecord[] authRecords) {
        super(target, sourceKeys, authRecords);
        this.owner = owner;
    }
    
    @Override
    protected boolean isRetryable() {
        return true;
    }

    @Override
    protected SharingChangeFinder createKeyTransaction(ElementKey key) {
        return new RootAwareTargetFinder(this, (NotificationHandler) this.getCacheHook(), key, true);
    }
    
    @Override
    protected void perform(TransactionElements transactionElements) throws TransactionSilentAbortException {
        if (rootChanged)
            throw new TransactionSilentAbortException();
        super.perform(transactionElements);
    }
}
