/*
 * Uses the same missing-target handling as MissingTolerantTask, but copies the content of each
 * remaining target into a transaction cache. transferTo reads the targets created by start, with
 * dropped keys already removed, so it needs start to have run.
 */
package app.transaction;

import app.element.Element;
import app.element2.ContentElement;
import app.cache3.TransactionCache;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementException;
import element.cache.CacheEntry;
import element.cache.TransactionalElementCache;
import transaction3.AbstractTransaction;

import java.util.HashSet;
import java.util.Set;

public class MissingTolerantWriter extends ElementTask {
    private HashSet missingKeys;

    public MissingTolerantWriter(final AbstractTransaction context, final TransactionalElementCache targetFactory,
                                 final ElementKey rootKey, final Set keys) {
        super(context, targetFactory, rootKey,
                (ElementKey[]) keys.toArray(new ElementKey[keys.size()]));
    }

    // Targets that do not exist are dropped and remembered instead of failing the task.
    @Override
    protected void onElementError(final ElementException cause) {
        if (cause.doesNotExist()) {
            // The removal shrinks the target arrays that transferTo later walks, so a missing
            // element is never copied.
            super.removeKey(cause.getKey());
            if (this.missingKeys == null) {
                this.missingKeys = new HashSet();
            }
            this.missingKeys.add(cause.getKey());
        } else {
            super.onElementError(cause);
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

    /**
     * For each remaining target, this looks up the cache element stored under the target's link
     * key pair, passes it to copyTo, and adds the result to the cache.
     */
    public void transferTo(final TransactionCache cache) throws ElementException {
        final CacheEntry[] entries = this.getTargets();
        final int length = entries.length;

        for (int i = 0; i < length; ++i) {
            // A target that is not a ContentElement throws ClassCastException and stops the
            // transfer partway through.
            final ContentElement target = (ContentElement) entries[i].getElement();
            cache.addElement(target.copyTo((Element) cache.findElement(target.getLinkKeyPair())));
        }

    }
}
