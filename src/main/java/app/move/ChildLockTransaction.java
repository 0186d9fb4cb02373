/*
 * Marks moved elements with flag 3 when the target folder already has that flag set, acting as a
 * dependency resolver during the move's target finding. collectDependencies starts recording once
 * it meets the target with flag 3 set, and shouldSkip records each element it then sees whose flag
 * 3 is clear. lockKeys runs after the walk and sets flag 3 on every recorded element under the
 * destination key.
 */
package app.move;

import app.element.Element;
import app.element.FolderElement2;
import app.transaction.DependencyResolver;
import app.transaction3.TransactionElements;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

import meta.element.MetaElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ChildLockTransaction extends DependencyResolver {
	private ElementKey targetKey;
	private ElementKey[] childKeys;
	/**
	 * Null until the target is visited with flag 3 set, and while null nothing below is recorded
	 * or locked. It then holds every child key plus each key that shouldSkip records.
	 */
	private ArrayList lockedKeys;

	public ChildLockTransaction(ElementKey targetKey,
			ElementKey[] childKeys) {
		this.targetKey = targetKey;
		this.childKeys = childKeys;
	}
	public ElementKey getTargetKey() {
		return targetKey;
	}

	@Override
	public Collection collectDependencies(MetaElement elem, boolean fromParent) {
		// The target only starts the walk: its dependencies are the moved children. The list
		// returned and lockedKeys are separate lists, so keys added during skipping never change
		// the list handed back.
		if (elem.getKey().equals(targetKey))  {
			if (((FolderElement2) elem).isFlag3Set()) {
				ArrayList keys = new ArrayList(childKeys.length);
				for (int i = 0; i < childKeys.length; i++) {
					keys.add(childKeys[i]);
				}
				lockedKeys = (ArrayList) keys.clone();
				return keys;
			}
			else {
				return null;
			}
		}			
		// Below the target, only non-parent visits to folders go deeper, through the typeGroupD
		// keys in their access lists.
		if (lockedKeys != null) {
			if (!fromParent) {
				if (elem instanceof FolderElement2) {
					FolderElement2 f = (FolderElement2) elem;
					return f.getAccessList().getKeysOfTypes(ElementTypeGroups.typeGroupD);
				}
			}
		}
		return null;
	}

	@Override
	public void propagateError(ElementException ce) throws ElementException {
		throw ce;
	}

	@Override
	public boolean shouldSkip(MetaElement elem) {
		// An element with flag 3 clear is recorded for lockKeys and skipped. Already-flagged
		// elements, and anything seen before the target, are not skipped.
		if (lockedKeys != null) {
			if (!((Element)elem).isFlag3Set()) {
				lockedKeys.add(elem.getKey());
				return true;
			}
			else {
				return false;
			}
		}
		return false;
		
	}
	/**
	 * Each recorded key is paired with destinationKey into a KeyKey, and the element found there
	 * gets flag 3 set.
	 */
	public void lockKeys(ElementKey destinationKey, TransactionElements elements) throws TransactionExecutionException {
		if (lockedKeys != null) {
			for (Iterator it = lockedKeys.iterator(); it.hasNext();) {
				ElementKey key = (ElementKey) it.next();
				MetaElement child = elements.findElement(new KeyKey(destinationKey, key));
				((Element)child).setFlag3(true);
			}
		}
	}

}
