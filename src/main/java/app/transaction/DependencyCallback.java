/*
 * Handles the asynchronous load of one dependency for a DependentTask. When the resolver's
 * shouldSkip accepts the loaded element, the entry becomes an extra target and its keys are
 * followed. The element's own dependencies are then queued without a full scan. Errors go to the
 * resolver first and then to the task, and every path lowers the task's pending count so
 * completion can still be detected.
 */
package app.transaction;

import com.lanladex.domain.meta.exception.ElementException;
import action.ElementCallback;
import element.cache.CacheEntry;
import meta.element.MetaElement;
import transaction3.TransactionMonitor;

class DependencyCallback implements ElementCallback {
    final DependentTask owner;
    private final DependencyResolver handler;

    DependencyCallback(final DependentTask owner, final DependencyResolver handler) {
        this.owner = owner;
        this.handler = handler;
    }

    public void onLoaded(final CacheEntry target) {
        assert TransactionMonitor.isMonitorThread();
        assert this.owner.frozenTargets == null;

        try {
            try {
                final MetaElement element = target.getElement();

                // The add returns false for an entry that is already recorded, so an element is
                // relinked at most once through this path.
                if (this.handler.shouldSkip(element) && this.owner.extraTargets.add(target)) {
                    this.owner.relinkElement(element);
                }

                this.owner.processDependencies(this.handler, this.handler.collectDependencies(element, false));
            } catch (ElementException e) {
                // The resolver may swallow the error and let the load count as done. If it
                // rethrows, the outer catch hands the error to the task.
                this.handler.propagateError(e);
            }

        } catch (ElementException e) {
            this.owner.onElementError(e);
        } catch (AssertionError cause) {
            this.owner.txContext.fail(cause, false);
        } catch (RuntimeException cause) {
            this.owner.txContext.fail(cause, false);
        } finally {
            // This matches the increment made in DependentTask.processDependency, so the count
            // drops even when the load fails or throws.
            --this.owner.pendingCount;
        }

    }
}
