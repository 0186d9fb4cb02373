/*
 * Resolves dependencies for a ShareTransaction by first requesting its target keys. For each
 * PageIndex met afterwards, it records the index key against the element key in the owner's
 * keyMapping. KeyBlock elements are skipped.
 */
package app.elements;

import app.access2.KeyBlock;
import app.access2.PageIndex;
import app.transaction.DependencyResolver;
import com.lanladex.common.domain.ElementKey;
import meta.element.MetaElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

class KeyIndexHandler extends DependencyResolver {
    final ShareTransaction owner;

    KeyIndexHandler(ShareTransaction owner) {
        this.owner = owner;
    }

    @Override
    public Collection collectDependencies(MetaElement meta, boolean firstPass) {
        if (firstPass) {
            ArrayList keys = new ArrayList(this.owner.targetKeys.size());
            for (Iterator i = this.owner.targetKeys.values().iterator(); i.hasNext();) {
                ElementKey k = (ElementKey) i.next();
                // Values are deduplicated, but map keys are appended as they are. For example, a
                // map of A to G and B to G yields G, A, B.
                if (!keys.contains(k)) {
                    keys.add(k);
                }
            }
            keys.addAll(this.owner.targetKeys.keySet());
            return keys;
        }
        if ((meta instanceof PageIndex)) {
            PageIndex index = (PageIndex) meta;
            this.owner.keyMapping.put(index.getKey(), index.getElementKey());
        }
        return (ArrayList) null;
    }

    @Override
    public boolean shouldSkip(MetaElement meta)
    {
        return meta instanceof KeyBlock;
    }
}
