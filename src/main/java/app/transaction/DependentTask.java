/*
 * Extends ElementTask so that, besides its own targets, the task follows the dependencies found by
 * a list of DependencyResolvers and, optionally, the keys an element refers to. begin stores the
 * resolvers and the commit action and then starts the base loads. Each loaded target runs every
 * resolver with a full scan. Dependency loads report through DependencyCallback and key follow-ups
 * through FallbackCallback. pendingCount is raised before each extra load and lowered by its
 * callback, so isComplete reports true only once every chain finishes; it then freezes the merged
 * targets and runs the commit action. All mutation is asserted to happen on the monitor thread and
 * before freezing.
 */
package app.transaction;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.InvalidTransactionContextException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import app.logging.ErrorReporter;
import element.cache.CacheEntry;
import element.cache.TransactionalElementCache;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;
import transaction3.TransactionMonitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DependentTask extends ElementTask {
    /**
     * Set by begin. Assertion and runtime failures raised in callbacks fail this transaction.
     */
    AbstractTransaction txContext;
    /**
     * Null unless trackKeys was true; only then does relinkElement follow unvisited keys.
     */
    KeyTracker keyTracker;
    /**
     * Entries that DependencyCallback added because a resolver's shouldSkip accepted them. They
     * are merged into the targets on completion.
     */
    HashSet extraTargets;
    private ArrayList dependencies;
    private CommitAction commitAction;
    /**
     * Null while loads are running. Once mergeTargets sets it, getTargets returns it and
     * isComplete returns true straight away.
     */
    CacheEntry[] frozenTargets;

    public DependentTask(final AbstractTransaction context, final TransactionalElementCache targetFactory,
                         final ElementKey rootKey, final ElementKey[] targetKeys, final boolean trackKeys) {
        super(context, targetFactory, rootKey, targetKeys);
        if (trackKeys) {
            this.keyTracker = new KeyTracker();
        }

        this.extraTargets = new HashSet();
    }

    /**
     * Must be called once, on the monitor thread, before any load. dependencies must hold
     * DependencyResolver instances.
     */
    public void begin(final AbstractTransaction context, final ArrayList dependencies, final CommitAction committer)
            throws InvalidTransactionContextException {
        assert dependencies != null;

        assert context != null;

        assert this.frozenTargets == null;

        assert TransactionMonitor.isMonitorThread();

        this.dependencies = dependencies;
        this.txContext = context;
        this.commitAction = committer;
        // The fields are set before the base loads start, because those loads call back into
        // processTarget, which reads dependencies and txContext.
        super.start(context);
    }

    private void processDependency(final ElementKey source, final ElementKey target,
                                   final DependencyResolver handler) {
        try {
            assert this.frozenTargets == null;

            assert TransactionMonitor.isMonitorThread();

            final CacheEntry box = this.targetFactory.getOrCreateEntry(this.txContext,
                    new KeyKey(handler.chooseKey(this.getRootKey(), target), target));
            // Raised before the load starts so the task cannot look complete while this load is
            // outstanding; DependencyCallback lowers it again. If creating the entry throws, the
            // count has not yet been raised.
            ++this.pendingCount;
            box.loadAsync(handler, new DependencyCallback(this, handler));
        } catch (InvalidTransactionContextException ex) {
            this.onElementError(ex);
        }

    }

    // A deleted target of this task aborts the transaction silently.
    @Override
    protected void onElementError(final ElementException cause) {
        // Other errors, including a deleted dependency whose key is not one of this task's target
        // keys, become a TransactionExecutionException in the base class.
        final boolean deletedTarget = cause instanceof ElementDeletedException && this.hasKey(cause.getKey());

        if (deletedTarget) {
            this.setError(new TransactionSilentAbortException(cause));
        } else {
            super.onElementError(cause);
        }

    }

    /**
     * Each key in the collection starts one counted load; a null collection adds nothing.
     */
    void processDependencies(final DependencyResolver handler, final Collection keys) {
        if (keys != null) {
            final Iterator iterator = keys.iterator();

            while (iterator.hasNext()) {
                final ElementKey key = (ElementKey) iterator.next();
                this.processDependency(handler.chooseKey(this.getRootKey(), key), key, handler);
            }
        }

    }

    @Override
    protected synchronized void processTarget(final CacheEntry newTarget, final MetaElement element) {
        assert this.frozenTargets == null : this + ", " + newTarget
                + ", " + element + ", " + this.keyTracker + ", " + this.pendingCount + ", " + this.txContext;

        assert TransactionMonitor.isMonitorThread();

        try {
            try {
                this.relinkElement(element);
                final Iterator iterator = this.dependencies.iterator();

                while (iterator.hasNext()) {
                    final DependencyResolver handler = (DependencyResolver) iterator.next();

                    try {
                        this.processDependencies(handler, handler.collectDependencies(element, true));
                    } catch (ElementException e1) {
                        // If propagateError returns normally, the later resolvers still run. If it
                        // rethrows, the outer catch stops the loop and the remaining resolvers are
                        // skipped.
                        handler.propagateError(e1);
                    }
                }
            } catch (ElementException e) {
                this.onElementError(e);
            }
        } catch (AssertionError cause) {
            // Assertion and runtime failures fail the whole transaction instead of being recorded
            // on this task.
            this.txContext.fail(cause, false);
        } catch (RuntimeException cause) {
            this.txContext.fail(cause, false);
        }

    }

    // Loads the next not yet visited key of the element, if keys are tracked.
    void relinkElement(final MetaElement element) throws InvalidTransactionContextException {
        assert this.frozenTargets == null;

        assert TransactionMonitor.isMonitorThread();

        // Nothing is followed unless the element's content opens with its own crypto context.
        if (this.keyTracker != null && element.openContent(element.getCryptoContext())) {
            final ElementKey missing = this.keyTracker.findUnvisitedKey(element);

            if (missing != null) {
                // Each call follows at most one key. FallbackCallback relinks the loaded element,
                // so the keys are followed as a chain, each link counted separately. These loads
                // always use the task's root key rather than a resolver's choice.
                ++this.pendingCount;
                this.targetFactory.getOrCreateEntry(this.txContext, new KeyKey(this.getRootKey(), missing))
                        .loadAsync(null, new FallbackCallback(this));
            }
        }

    }

    @Override
    public synchronized boolean isComplete() throws TransactionExecutionException {
        assert TransactionMonitor.isMonitorThread();

        // The caller must not poll after the transaction has failed.
        assert !this.txContext.hasFailed();

        if (this.frozenTargets != null) {
            assert this.pendingCount == 0;
            return true;
        } else {
            if (super.isComplete()) {
                try {
                    // Merging comes first, so frozenTargets is already set while the commit action
                    // runs.
                    this.mergeTargets();
                    this.commitAction.execute();
                } catch (InvalidTransactionContextException e) {
                    // A commit failure surfaces as a TransactionExecutionException. Because the
                    // targets are already frozen, a later call still returns true.
                    throw new TransactionExecutionException(e);
                } finally {
                    // Cleared in every case, so the commit action runs at most once.
                    this.commitAction = null;
                }
                return true;
            } else {
                return false;
            }
        }
    }

    public Set getVisitedKeys() {
        // Null when the task was built without key tracking; otherwise the tracker's own set is
        // returned.
        return this.keyTracker == null ? null : this.keyTracker.getVisitedKeys();
    }

    public Set getSkippedKeys() {
        return this.keyTracker == null ? null : this.keyTracker.getSkippedKeys();
    }

    @Override
    public CacheEntry[] getTargets() {
        // Null until completion, unlike the base class, which returns its targets as soon as start
        // has run.
        return this.frozenTargets;
    }

    // Appends the extra targets to the task's own targets and freezes the result.
    private void mergeTargets() {
        assert this.frozenTargets == null;

        final CacheEntry[] baseTargets = super.getTargets();
        final CacheEntry[] scanned = baseTargets;
        final int baseCount = baseTargets.length;

        // An extra target that is also a base target is dropped from the extra set and logged, so
        // it appears only once in the result.
        for (int iter = 0; iter < baseCount; ++iter) {
            final CacheEntry target = scanned[iter];
            if (this.extraTargets.remove(target)) {
                ErrorReporter.getLogger().info(new StringBuilder("Duplicate target: ").append(target).toString());
            }
        }

        // Base targets keep their order at the front; extra targets follow in the hash set's
        // iteration order.
        final CacheEntry[] combined = new CacheEntry[baseTargets.length + this.extraTargets.size()];
        System.arraycopy(baseTargets, 0, combined, 0, baseTargets.length);
        int next = baseTargets.length;

        for (final Object o : this.extraTargets) {
            combined[next++] = (CacheEntry) o;
        }

        int i;
        int j;
        // This check runs only with assertions enabled: no two targets may share a key. Its cost
        // grows with the square of the target count.
        for (i = 0; i < combined.length - 1; ++i) {
            for (j = i + 1; j < combined.length; ++j) {
                assert !combined[i].getKey().equals(combined[j].getKey())
                        : combined[i].getKey() + "\t" + combined[j].getKey();
            }
        }

        final CacheEntry[] checked = combined;
        final int count = combined.length;

        for (i = 0; i < count; ++i) {
            final CacheEntry box = checked[i];

            // Each target must still be the cache's current entry for its key.
            assert this.targetFactory.getEntry(box.getKey()) == box
                    : box + "\tBox: " + this.targetFactory.getEntry(box.getKey());
        }

        this.frozenTargets = combined;
    }
}
