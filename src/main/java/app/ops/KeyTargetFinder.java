/*
 * Finds the keys a transaction must also load around an owner folder, and unlocks a folder against
 * the transaction's elements. For the root owner it returns the folder's typeGroupD access keys
 * and its subscriber. If that owner is a group with a key tree, it also returns each member
 * group's last page key. For a non-root element outside typeGroupF, it returns a folder's
 * typeGroupD keys, or a key block's previous block key, so key blocks are followed back one at a
 * time. Anything else yields null.
 */
package app.ops;

import app.access2.Group;
import app.access2.GroupElement;
import app.access2.KeyBlock;
import app.access2.PagedElementList;
import app.transaction.DependencyResolver;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.security.KeyLinksException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.transactions.helper.FallbackElementFinder;
import app.transaction3.TransactionElements;
import meta.element.MetaElement;
import app.element.FolderElement2;

import java.util.ArrayList;
import java.util.Collection;

public class KeyTargetFinder extends DependencyResolver {

	private ElementKey ownerKey;

	public KeyTargetFinder(ElementKey ownerKey) {
		this.ownerKey = ownerKey;
	}

	@Override
	public Collection collectDependencies(MetaElement element, boolean r) {

		return collectTargets(element, r);
	}

	public Collection collectTargets(MetaElement element, boolean is_root) {

		// Only a root whose key equals ownerKey gets the full set; a root with any other key falls
		// through and returns null.
		if (is_root && element.getKey().equals(ownerKey)) {

			ArrayList keys = ((FolderElement2) element).getAccessList().getKeysOfTypes(ElementTypeGroups.typeGroupD);
			keys.add(element.getSubscriber());
            if(element instanceof GroupElement && ((GroupElement)element).hasKeyTree()){
                Collection<Group> groups = (Collection<Group>) ((GroupElement)element).getKeyTree().getMembers();
                for(Group group : groups){
                    PagedElementList aList = group.getAccessList();
                    // Groups with no last page key add nothing.
                    if(aList.getLastPageKey() != null) {
                        keys.add(aList.getLastPageKey());
                    }
                }
            }
			return keys;
		} else

		if (!is_root && !element.getKey().isOfTypes(ElementTypeGroups.typeGroupF)) {
			if (element instanceof FolderElement2) {
				return ((FolderElement2) element).getAccessList().getKeysOfTypes(ElementTypeGroups.typeGroupD);
			} else if (element instanceof KeyBlock) {
				ElementKey key = ((KeyBlock) element).getPreviousBlockKey();
				// A null previous key ends the chain, so nothing further is loaded.
				if(key == null){
					return null;
				}else{
					ArrayList result = new ArrayList();
					result.add(key);
					return result;
				}
			}
		}

		return null;
	}

	public void applyTransaction(FolderElement2 element, TransactionElements elements) throws KeyLinksException {
		try {
			element.unlockFrom(new FallbackElementFinder(elements, element.getCryptoContext()));
		} catch (ElementException e) {
			// Lookup failures come back as KeyLinksException, which callers turn into a
			// transaction failure.
			throw new KeyLinksException(e);
		}
	}
}
