/*
 * ElementTask over a set of keys that treats a target that does not exist as removed rather than
 * as a failure, and remembers its key for isMissing. onUpdate can be applied to elements with a
 * transaction cache through applyEach.
 */
package app.transaction;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementException;
import meta.element.MetaElement;
import app.cache3.TransactionCache;
import element.cache.TransactionalElementCache;
import transaction3.AbstractTransaction;

import java.util.HashSet;
import java.util.Set;

public class MissingTolerantTask extends ElementTask {
    private HashSet missingKeys;

    public MissingTolerantTask(final AbstractTransaction context, final TransactionalElementCache targetFactory,
                               final ElementKey rootKey, final Set keys) {
        // The set's iteration order fixes the target order, and every element of the set must be
        // an ElementKey.
        super(context, targetFactory, rootKey,
                (ElementKey[]) keys.toArray(new ElementKey[keys.size()]));
    }

    // Targets that do not exist are dropped and remembered instead of failing the task.
    @Override
    protected void onElementError(final ElementException cause) {
        if (cause.doesNotExist()) {
            // Called from onLoaded, whose finally still lowers pendingCount, so the dropped key
            // counts as done. Any other error fails the task.
            super.removeKey(cause.getKey());
            // The set is created only when the first missing target appears.
            if (this.missingKeys == null) {
                this.missingKeys = new HashSet();
            }
            this.missingKeys.add(cause.getKey());
        } else {
            super.onElementError(cause);
        }
    }

    /**
     * Only the first len elements are updated, so len must not exceed elems.length.
     */
    public void applyEach(final MetaElement[] elems, final int len, final TransactionCache cache) {
        for (int i = 0; i < len; ++i) {
            elems[i].onUpdate(cache);
        }
    }

    /**
     * Returns false for every key until a missing target has been recorded.
     */
    public boolean isMissing(final ElementKey key) {
        if (this.missingKeys != null) {
            if (this.missingKeys.contains(key)) {
                return true;
            }
        }

        return false;
    }
}
