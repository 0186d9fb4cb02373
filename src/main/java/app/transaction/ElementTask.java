/*
 * Base task that loads a fixed set of target keys under one root key through a transactional
 * cache. start creates one cache entry per key and then loads each one with this task as the
 * callback. onLoaded hands each element to processTarget unless an error has already been
 * recorded. isComplete either throws the recorded error or reports whether all callbacks have
 * arrived. Subclasses override processTarget and onElementError to add loads or to tolerate
 * failures.
 */
package app.transaction;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.InvalidTransactionContextException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import action.ElementCallback;
import element.cache.CacheEntry;
import element.cache.TransactionalElementCache;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

// Loads the targets of a root key; pendingCount tracks the callbacks still outstanding.
public class ElementTask implements ElementCallback {
    protected TransactionalElementCache targetFactory;
    protected AbstractTransaction context;
    protected int pendingCount;
    private ElementKey[] targetKeys;
    private ElementKey rootKey;
    private CacheEntry[] targets;
    /**
     * Overwritten by each setError call. Once it is set, later loads skip processTarget and
     * isComplete throws it.
     */
    private TransactionExecutionException error;

    /**
     * The target keys must be distinct, which is checked only by assertions. pendingCount starts
     * at one per key; for example, three keys need three onLoaded calls before the task is
     * complete.
     */
    public ElementTask(final AbstractTransaction context, final TransactionalElementCache targetFactory,
                       final ElementKey rootKey, final ElementKey[] targetKeys) {
        int i;
        int j;
        for (i = 0; i < targetKeys.length; ++i) {
            for (j = 0; j < targetKeys.length; ++j) {
                if (i != j) {
                    assert !targetKeys[i].equals(targetKeys[j]);
                }
            }
        }

        this.context = context;
        this.targetKeys = targetKeys;
        this.targetFactory = targetFactory;
        this.rootKey = rootKey;
        this.pendingCount = this.targetKeys.length;
    }

    public boolean hasKey(final ElementKey targetKey) {
        return ArrayUtil.contains(this.targetKeys, targetKey);
    }

    /**
     * All entries are created before any load starts, so a callback that reads or removes targets
     * sees the full array.
     */
    public void start(final AbstractTransaction context) throws InvalidTransactionContextException {
        this.targets = new CacheEntry[this.targetKeys.length];

        for (int i = 0; i < this.targetKeys.length; ++i) {
            this.targets[i] = this.targetFactory.getOrCreateEntry(context, new KeyKey(this.rootKey, this.targetKeys[i]));
        }

        final CacheEntry[] entries = this.targets;
        final int length = entries.length;

        for (int i = 0; i < length; ++i) {
            final CacheEntry target = entries[i];
            target.loadAsync(null, this);
        }

    }

    /**
     * Final, so every subclass keeps the decrement in finally. The count drops even when an error
     * was already recorded or the element cannot be read.
     */
    public final void onLoaded(final CacheEntry newTarget) {
        try {
            if (this.error == null) {
                try {
                    this.processTarget(newTarget, newTarget.getElement());
                } catch (ElementException e) {
                    this.onElementError(e);
                }
            }
        } finally {
            --this.pendingCount;
        }

    }

    protected void processTarget(final CacheEntry newTarget, final MetaElement element) {
    }

    /**
     * Wraps the failure for isComplete to throw. Subclasses override this to tolerate or
     * reinterpret certain errors.
     */
    protected void onElementError(final ElementException cause) {
        this.setError(new TransactionExecutionException(cause));
    }

    protected void setError(final TransactionExecutionException value) {
        this.error = value;
    }

    public synchronized boolean isComplete() throws TransactionExecutionException {
        // A recorded error takes priority over the count, so a failed task throws even while loads
        // are still pending.
        if (this.error != null) {
            throw this.error;
        } else {
            return this.pendingCount == 0;
        }
    }

    public ElementKey getRootKey() {
        return this.rootKey;
    }

    public ElementKey[] getTargetKeys() {
        return this.targetKeys;
    }

    public CacheEntry[] getTargets() {
        return this.targets;
    }

    // Drops a target key together with its cache entry.
    public void removeKey(final ElementKey key) {
        // key must be a current target key, because the index is used without a check.
        // pendingCount is left unchanged, since the callback that reported the error still
        // decrements it.
        final int idx = ArrayUtil.indexOf(this.targetKeys, key);
        this.targetKeys = ArrayUtil.removeAt(this.targetKeys, idx, new ElementKey[this.targetKeys.length - 1]);
        this.targets[idx].removeTransaction(this.context, null, null);
        // The new array is sized from the already shortened targetKeys, so both arrays keep the
        // same length and index positions.
        this.targets = ArrayUtil.removeAt(this.targets, idx, new CacheEntry[this.targetKeys.length]);
    }
}
