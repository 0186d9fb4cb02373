/*
 * Resolves dependencies for a ReshareTransaction. The first pass asks only for the owner's anchor
 * key; the Group2 found then yields its own keys plus those of every element entry under its root.
 * Entry keys are remembered so that later error handling, key choice and unlocking can treat them
 * specially, while the group's own keys become the owner's targetKeys. Deleted or never-existing
 * targets are dropped from that list rather than failing the resolution.
 */
package app.elements;

import app.access2.Group2;
import app.element4.ElementEntry;
import app.transaction.DependencyResolver;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementNeverExistedException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import meta.element.MetaElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

class KeyCollectionHandler extends DependencyResolver {
    /**
     * Filled only by the Group2 pass of collectDependencies, so before that pass the checks in the
     * other methods match nothing.
     */
    private HashMap entriesByKey = new HashMap();
    final ReshareTransaction owner;

    KeyCollectionHandler(ReshareTransaction owner) {
        this.owner = owner;
    }

    @Override
    public Collection collectDependencies(MetaElement e, boolean firstPass) {
        if (firstPass) {
            ArrayList list = new ArrayList();
            list.add(owner.anchorKey);
            return list;
        }
        if (!(e instanceof Group2)) return (ArrayList) null;
        Group2 elem = (Group2) e;
        Collection keys = elem.listAllKeys();
        // targetKeys is copied before entry keys are added. For example, if listAllKeys gives A
        // and B and the root has one entry C, targetKeys becomes A, B, the method returns A, B, C,
        // and C maps to its entry.
        owner.targetKeys = new ArrayList(keys);
        if (elem.getRoot() != null) {
            for (Iterator it = elem.getRoot().getAllValues().iterator(); it.hasNext();) {
                ElementEntry[] array = (ElementEntry[]) it.next();
                for (ElementEntry elementEntry : array) {
                    keys.add(elementEntry.getElementKey());
                    this.entriesByKey.put(elementEntry.getElementKey(), elementEntry);
                }
            }
        }
        return keys;
    }

    @Override
    public boolean allowsMissing(ElementKey key) {
        return this.entriesByKey.containsKey(key);
    }

    @Override
    public void propagateError(ElementException e)
            throws ElementException {
        // An undecryptable entry key is ignored; an undecryptable non-entry key falls through to
        // the final branch and is rethrown.
        if (((e instanceof ElementUndecryptableException)) && (this.entriesByKey.containsKey(e.getKey()))) {
            return;
        }
        if ((e instanceof ElementDeletedException)) {
            // Relies on targetKeys having been set by an earlier Group2 pass.
            this.owner.targetKeys.remove(e.getKey());
        } else if ((e instanceof ElementNeverExistedException)) {
            this.owner.targetKeys.remove(e.getKey());
        } else {
            throw e;
        }
    }

    @Override
    public ElementKey chooseKey(ElementKey grandparentKey, ElementKey childKey) {
        if (this.entriesByKey.containsKey(childKey)) {
            return ((ElementEntry) this.entriesByKey.get(childKey)).getOwnerKey();
        }
        return super.chooseKey(grandparentKey, childKey);
    }

    @Override
    public void onUndecryptable(MetaElement meta) throws ElementUndecryptableException {
        // Assumes meta's key came from a root entry; for any other key the lookup gives null.
        ElementEntry entry = (ElementEntry) entriesByKey.get(meta.getKey());
        meta.tryUnlock(entry.getKeyInfo());
    }
}
