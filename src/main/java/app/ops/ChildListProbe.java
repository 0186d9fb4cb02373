/*
 * Works out which elements a removal depends on, for the removal transaction it was built with.
 * collectDependencies answers only for the element whose key equals the transaction's owner key.
 * For that element it returns the group's children and, when revocation is requested, the
 * subscriber and the type-10 access-list key. propagateError absorbs deleted-element errors.
 * shouldSkip filters out elements with key type 11 or 10, and elements that already hold a
 * clearance for the owner key.
 */
package app.ops;

import app.access.ElementBase;
import com.lanladex.common.domain.ElementEntry;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;
import app.transaction.DependencyResolver;
import app.element.GroupElement;
import meta.element.MetaElement;

import java.util.ArrayList;

class ChildListProbe extends DependencyResolver {
    final ElementRemovalTransaction owner;

    ChildListProbe(ElementRemovalTransaction transaction) {
        this.owner = transaction;
    }

    @Override
    public ArrayList collectDependencies(MetaElement keyHolder, boolean wishListOnly) {
        // Any other element gets null, not an empty list.
        if (!keyHolder.getKey().equals(owner.ownerKey)) {
            return null;
        }
        GroupElement group = owner.keyHolder;
        // The new ArrayList copies the children, so the additions below go into this list and
        // leave the group's own collection untouched.
        ArrayList children = new ArrayList(group.getChildren(false));
        // With shouldRevoke, the subscriber and the type-10 access list entry count as
        // dependencies along with the filtered children.
        if (owner.shouldRevoke) {
            children.add(group.getSubscriber());
            children.add(group.getAccessList().getKeyOfType((byte) 10));
        }
        return children;
    }
    
    @Override
    public void propagateError(ElementException e) throws ElementException{
    	// Only ElementDeletedException is absorbed; every other ElementException is rethrown
    	// unchanged.
    	if(!(e instanceof ElementDeletedException)){
    	    throw e;
    	}
    }

    @Override
    public boolean shouldSkip(MetaElement keyHolder) {
        if (keyHolder.getKey().isOfTypes((byte) 11, (byte) 10)) {
            return true;
        }
        // The cast requires every element checked here to be an ElementBase, or a
        // ClassCastException follows.
        if(((ElementBase)keyHolder).findClearance(owner.ownerKey)!=null){
            return true;
        }
        return false;
    }
}
