/*
 * Follows a backward chain of key blocks for the parent GroupRepairTransaction's group. The first
 * batch starts from the last page key of the group's access list, and each later batch steps from
 * a block to the block before it.
 */
package app.elements;

import app.access2.GroupElement;
import app.access2.KeyBlock;
import app.transaction.DependencyResolver;
import com.lanladex.common.domain.ElementKey;
import meta.element.MetaElement;

import java.util.ArrayList;
import java.util.Collection;

class ElementKeyResolver extends DependencyResolver {

    final GroupRepairTransaction parent;

    ElementKeyResolver(GroupRepairTransaction parent) {
        this.parent = parent;
    }

    @Override
    public Collection collectDependencies(final MetaElement element, boolean isFirstBatch) {
        ElementKey link = null;
        // First-batch elements must be GroupElement and later ones KeyBlock, or the casts fail; a
        // null link ends the chain by returning null.
        if (isFirstBatch) {
            GroupElement group = (GroupElement) element;
            link = group.getKeyTree().getMember(parent.groupKey).getAccessList().getLastPageKey();
        } else {
            KeyBlock keyBlock = (KeyBlock) element;
            link = keyBlock.getPreviousBlockKey();
        }
        if (link != null) {
            ArrayList deps = new ArrayList(1);
            deps.add(link);
            return deps;
        }
        return null;
    }

    @Override
    public boolean shouldSkip(MetaElement element) {
        return true;
    }

}
