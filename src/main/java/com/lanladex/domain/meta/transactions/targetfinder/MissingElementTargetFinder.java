/*
 * Walks toward one target element, reads its children of the given types, and records those that
 * are deleted or never existed. reportMissing then removes those keys from a key set.
 * Undecryptable elements are ignored only when ignoreUndecryptable is set; all other errors are
 * rethrown.
 */
package com.lanladex.domain.meta.transactions.targetfinder;

import app.element3.ElementKeySet;
import app.transaction.DependencyResolver;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementNeverExistedException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import meta.element.MetaElement;
import app.element.Element;

import java.util.ArrayList;
import java.util.Collection;

public class MissingElementTargetFinder extends DependencyResolver {
	private ElementKey targetKey;
	private byte[] childTypes;
	private boolean ignoreUndecryptable;
	private ArrayList missingKeys;

	public MissingElementTargetFinder(ElementKey targetKey, boolean ignoreUndecryptable, byte ...keyTypes) {
		assert targetKey!=null;
		this.targetKey=targetKey;
		this.childTypes=keyTypes;
		this.ignoreUndecryptable=ignoreUndecryptable;
		missingKeys=new ArrayList();
	}

	@Override
	public Collection collectDependencies(MetaElement element, boolean root) {
		if (element.getKey().equals(targetKey)) {
			onMatch(element);
			// Only the target contributes dependencies; every other element returns an empty list.
			// onMatch lets subclasses see the target first.
			return ((Element) element).getAccessList().getKeysOfTypes(childTypes);
		} else {
			return new ArrayList(); //just keep going
		}
	}
	
	protected void onMatch(MetaElement element) {
	}

	@Override
	public void propagateError(ElementException exception)
			throws ElementException {
		if ((exception instanceof ElementNeverExistedException) || (exception instanceof ElementDeletedException)) {
			// Keys of tolerated types are not recorded even when they are missing.
			if (!exception.getKey().isOfTypes(ElementTypeGroups.TOLERATED_TYPES)) {
				missingKeys.add(exception.getKey());
			}
		} else if (exception instanceof ElementUndecryptableException && ignoreUndecryptable) {
			//ignore
		} else
			throw exception;
	}
	
	public void reportMissing(ElementKeySet target) {
		for (ElementKey key:(ArrayList<ElementKey>)missingKeys) {
			target.removeKey(key);
		}
	}
	
}
