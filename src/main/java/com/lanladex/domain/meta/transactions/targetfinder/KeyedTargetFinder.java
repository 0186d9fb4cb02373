/*
 * Traverses a folder tree from rootKey together with its chain of link elements, records children
 * that no longer exist, and then repairs the root. collectDependencies follows linked-type
 * children and, for non-terminal elements, the next link key. It tracks the previous chain element
 * so that a link does not lead back. processRoot uses the missing keys gathered by propagateError,
 * so the traversal must run first.
 */
package com.lanladex.domain.meta.transactions.targetfinder;

import app.transaction.DependencyResolver;
import app.transaction3.TransactionElements;
import app.element.UserElement;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.security.KeyLinksException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.transactions.helper.FallbackElementFinder;
import meta.element.MetaElement;
import app.element.FolderElement2;

import java.util.ArrayList;

public class KeyedTargetFinder extends DependencyResolver {
	private ElementKey rootKey;
	private ArrayList missingKeys;
	private ElementKey prevKey;
	/**
	 * Current position in the link chain: prevKey is the last chain element visited and
	 * prevLinkKey is the link key expected next.
	 */
	private ElementKey prevLinkKey;

	public KeyedTargetFinder(ElementKey rootKey) {
		assert rootKey!=null;
		this.rootKey = rootKey;
		missingKeys=new ArrayList();
	}
	
	@Override
	public ArrayList collectDependencies(MetaElement element, boolean root) {
		if (root && element.getKey().equals(rootKey)) {
			ArrayList meta=((FolderElement2) element).getAccessList().getKeysOfTypes(ElementTypeGroups.LINKED_TYPES);
			// A terminal root does not start a link chain.
			if (!element.getKey().isOfTypes(ElementTypeGroups.TERMINAL_TYPES)) {
				prevKey=element.getKey();
				prevLinkKey=element.getLinkKey();
				meta.add(prevLinkKey);
			}
			return meta;
		} else if (root)
			return null;
		else {
			// The expected link element continues the chain with its linked children minus the
			// element it came from, plus its own link key. For example, if R links to L1 and L1 to
			// L2: R yields its children and L1, L1 yields its children without R plus L2, and a
			// terminal L2 ends the chain.
			if (prevLinkKey!=null && element.getKey().equals(prevLinkKey)) {
				if (element.getKey().isOfTypes(ElementTypeGroups.TERMINAL_TYPES))
					return null;
				ArrayList meta=((FolderElement2) element).getAccessList().getKeysOfTypes(ElementTypeGroups.LINKED_TYPES);
				meta.remove(prevKey);
				prevKey=element.getKey();
				prevLinkKey=element.getLinkKey();
				meta.add(prevLinkKey);
				return meta;
			} else {
				// Treats any other element as a folder. Containers stop the descent; other folders
				// contribute their linked-type children.
				FolderElement2 folder=(FolderElement2)element;
				if (folder.isContainer())
					return null;
				return folder.getAccessList().getKeysOfTypes(ElementTypeGroups.LINKED_TYPES);
			}
		}
	}

	@Override
	public void propagateError(ElementException exception)
			throws ElementException {
		if (exception.doesNotExist()) {
			// Collects missing children for removeMissing instead of failing the traversal; other
			// errors propagate.
			missingKeys.add(exception.getKey());
		} else
			throw exception;
	}

	@Override
	public boolean shouldSkip(MetaElement element) {
		return true;
	}
	
	public void processRoot(FolderElement2 folder, TransactionElements ctx) throws KeyLinksException, ElementUndecryptableException, NullKeyElementException {
		// When the subscriber is of type 11, that user element's version is incremented before the
		// tree is changed.
		if (folder.getSubscriber().getElementType()==11) {
			((UserElement) ctx.findElement(new KeyKey(folder.getSubscriber()))).incrementVersion();
		}
		if (missingKeys.size()>0)
			removeMissing(folder, ctx);
		// Children receive the folder's state through a finder over the context and the crypto
		// context, both before and after the access view is unlocked.
		folder.propagateToChildren(new FallbackElementFinder(ctx, folder.getCryptoContext()));
		folder.newAccessView().unlock(ctx);
		folder.propagateToChildren(new FallbackElementFinder(ctx, folder.getCryptoContext()));
	}
	
	private void removeMissing(FolderElement2 folder, TransactionElements ctx) {
		// Recurses depth-first. A missing child key is removed from its parent's access list; any
		// other child is loaded under the root's subscriber and searched the same way.
		for (ElementKey childKey : folder.getAccessList().getKeysOfTypes(ElementTypeGroups.LINKED_TYPES)) {
			if (missingKeys.contains(childKey))
				folder.getAccessList().removeKey(childKey);
			else {
				FolderElement2 child=(FolderElement2) ctx.findElement(new KeyKey(folder.getSubscriber(), childKey));
				removeMissing(child, ctx);
			}
		}
	}
}
