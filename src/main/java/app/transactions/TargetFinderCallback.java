/*
 * Dependency resolver for a DeleteItemsTransaction that walks down from the owner's folder,
 * writing into the owner's resultKeys and pendingKeys and returning each element's children. It
 * skips deleted, never-existing or undecryptable elements instead of failing.
 */
package app.transactions;

import app.element.FavoritesElement;
import app.transaction.DependencyResolver;
import meta.element.MetaElement;

import com.lanladex.common.domain.ElementLink;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementNeverExistedException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;

import java.util.ArrayList;

class TargetFinderCallback extends DependencyResolver {
	TargetFinderCallback(DeleteItemsTransaction recursiveDeleteTransaction) {
		owner = recursiveDeleteTransaction;
	}
	final DeleteItemsTransaction owner;
	
	@Override
	public ArrayList collectDependencies(MetaElement e, boolean toplevel) {
		// The owner's folder yields the owner's keysToRemove as its dependencies; any other
		// top-level element yields null and is not recorded.
		if (owner.folderKey.equals(e.getKey())) {
			return owner.keysToRemove;
		}
		if (toplevel) {
			return null;
		}
		owner.resultKeys.add(e.getKey());
		FavoritesElement parent = (FavoritesElement) e;
		if (parent.getLinks() != null) {
			for (ElementLink link : parent.getLinks().getElements()) {				
				owner.pendingKeys.add(link.getKeyPair());
			}
		}
		
		return parent.getChildren(true);
	}
	
	@Override
	public void propagateError(ElementException e) throws ElementException {
		// Only these three kinds are swallowed; any other ElementException is rethrown.
		if (e instanceof ElementDeletedException) {
			return;
		}
		if (e instanceof ElementNeverExistedException) {
			return;
		}
		if (e instanceof ElementUndecryptableException) {
			return;
		}
		throw e;
	}
	
}
