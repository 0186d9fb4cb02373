/*
 * Callback for a key that DependentTask.relinkElement chose to follow. It relinks the loaded
 * element so that element's next unvisited key is followed too, and it always lowers the owner's
 * pending count. Errors go to the key tracker first and, when rethrown, to the owner.
 */
package app.transaction;

import com.lanladex.domain.meta.exception.ElementException;
import action.ElementCallback;
import element.cache.CacheEntry;

class FallbackCallback implements ElementCallback {
    final DependentTask owner;

    FallbackCallback(final DependentTask owner) {
        this.owner = owner;
    }

    public void onLoaded(final CacheEntry target) {
        try {
            this.owner.relinkElement(target.getElement());
        } catch (ElementException ex) {
            try {
                this.owner.keyTracker.propagateError(ex);
            } catch (ElementException cause) {
                this.owner.onElementError(ex);
            }
        } finally {
            --this.owner.pendingCount;
        }

    }
}
