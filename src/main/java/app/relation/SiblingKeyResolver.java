/*
 * Resolver for a clearance change in a group. On the first request it asks for the own-record key
 * of each target relation and decides whether a single sibling record key applies, which
 * getSiblingKeys then reports. Every visited element is skipped.
 */
package app.relation;

import com.lanladex.common.domain.ElementKey;
import app.transaction.DependencyResolver;
import app.element.GroupElement;
import meta.element.MetaElement;
import app.relation.store.RelationEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

class SiblingKeyResolver extends DependencyResolver {
    ElementKey siblingKey;


    ClearanceChange clearanceChange;

    SiblingKeyResolver(ClearanceChange clearanceChange) {
        this.clearanceChange = clearanceChange;
    }

    /**
     * Only the first request returns anything: the own-record key of each relation in
     * clearanceChange.targets. Every target must have an entry in the relation list.
     */
    public Collection collectDependencies(MetaElement target, boolean firstRequest) {
        if (firstRequest) {
            GroupElement container = (GroupElement)target;
            ArrayList resultSet = new ArrayList(clearanceChange.targets.size());
            for (Iterator i = clearanceChange.targets.iterator(); i.hasNext();) {
                ElementKey ek = (ElementKey)i.next();
                resultSet.add(container.getAccessList3().getEntry(ek).getOwnRecord().getKey());
            }

            // A grant, or an index of 0, never has a sibling key.
            if (clearanceChange.grant || clearanceChange.index==0) {
                siblingKey = null;
            } else {
                // The record at index stays the sibling only if no entry outside the targets has
                // that bit set. For example, with index 3 and targets {A}: if B also has bit 3
                // set, siblingKey becomes null; if only A has it, siblingKey keeps record 3's key.
                siblingKey = container.getAccessList3().getRecord(clearanceChange.index).getKey();

                for (Iterator i = container.getAccessList3().getEntries().iterator(); i.hasNext();){
                    RelationEntry listed = (RelationEntry)i.next();
                    
                    if (!listed.isBitSet(clearanceChange.index) ||
                            clearanceChange.targets.contains(listed.getElementKey()))
                        continue;

                    siblingKey = null;
                    break;
                }
            }

            return resultSet;
        }
        return null;
    }

    public boolean shouldSkip(MetaElement element) {
        // Returns true for every element, whatever its type.
        return true;
    }

    public ElementKey[] getSiblingKeys() {
        // Returns null before the first request and whenever no sibling applies; otherwise it
        // returns a one-element array.
        return siblingKey==null?null:new ElementKey[]{siblingKey};
    }
}
