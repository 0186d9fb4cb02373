/*
 * Walks one group's chain of key blocks for GroupCountsTransaction, counting activated and
 * inactive sealed keys and remembering which block follows each one. Starting at the root element,
 * each call returns the next key to visit, or null to stop. updateRelations later writes the
 * remembered successors as next-block links.
 */
package app.elements;

import app.access2.GroupElement;
import app.access2.KeyBlock;
import app.access2.SealedKey;
import app.transaction.DependencyResolver;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.exception.ElementIsNotInCacheElementException;
import meta.element.MetaElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

class MemberCountCollector extends DependencyResolver {
    public int validCount;
    public int invalidCount;
    final GroupCountsTransaction owner;
    private ElementKey groupKey;
    /**
     * Maps a block's previous-block key to the block that named it, that is, predecessor to
     * successor.
     */
    private HashMap memberKeys;

    public MemberCountCollector(GroupCountsTransaction owner, ElementKey groupKey) {
        super();
        this.owner = owner;
        this.groupKey = groupKey;
        memberKeys = new HashMap();
    }

    @Override
    public Collection collectDependencies(MetaElement element, boolean isRoot) {
        ElementKey key = null;
        if (!isRoot) {
            KeyBlock block = (KeyBlock) element;
            key = block.getPreviousBlockKey();
            if (key != null) {
                // Example: take a chain A, B, C with C as the last page. The root yields C. C
                // records B→C, B records A→B, and A has no predecessor, so it returns null.
                // updateRelations then sets B's next to C and A's next to B.
                memberKeys.put(key, block.getKey());
            }
            for (SealedKey sk : block.getKeys()) {
                if (sk.isActivated()) {
                    validCount++;
                } else {
                    invalidCount++;
                }
            }
        } else {
            GroupElement user = (GroupElement) element;
            key = user.getKeyTree().getMember(groupKey).getAccessList().getLastPageKey();
        }
        if (key == null) {
            return null;
        } else {
            ArrayList l = new ArrayList();
            l.add(key);
            return l;
        }
    }

    @Override
    public boolean shouldSkip(MetaElement element) {
        if (element instanceof KeyBlock) {
            // True only for a KeyBlock already named as a predecessor whose next-block link is
            // still unset.
            return memberKeys.get(element.getKey()) != null && ((KeyBlock) element).getNextBlockKey() == null;
        } else {
            return false;
        }
    }

    public void updateRelations(ElementKey elementKey, TransactionElements elements) {
        ElementKey key;
        for (Iterator blocks = memberKeys.keySet().iterator(); blocks.hasNext();) {
            key = (ElementKey) blocks.next();
            try {
                // the calls below throw ElementIsNotInCacheElementException without declaring it
                if (false) {
                    throw (ElementIsNotInCacheElementException) null;
                }
                // Blocks are looked up under the given element key; a block missing from the cache
                // is left unlinked.
                KeyBlock block = (KeyBlock) elements.findElement(new KeyKey(elementKey, key));
                block.setNextBlockKey((ElementKey) memberKeys.get(key));
            } catch (ElementIsNotInCacheElementException e) {
                // too bad
            }
        }
    }
}
