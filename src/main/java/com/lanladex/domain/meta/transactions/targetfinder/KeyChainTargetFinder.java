/*
 * Walks a group's key chain for one member and re-keys that chain. From a group element it follows
 * the member's last page key, then goes from each key block back to the previous one until the
 * first block. Errors are always rethrown and shouldSkip is true for every element. rotateKeys
 * moves the group to the next version of its read key and re-encrypts the member's pages.
 */
package com.lanladex.domain.meta.transactions.targetfinder;

import app.access2.Group;
import app.access2.GroupElement;
import app.access2.KeyBlock;
import app.transaction.DependencyResolver;
import app.transaction3.TransactionElements;
import cipher.SymmetricKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.security.KeyLinksException;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.transactions.helper.FallbackElementFinder;
import meta.element.MetaElement;

import java.util.ArrayList;

public class KeyChainTargetFinder extends DependencyResolver {
	private ElementKey rootKey;
	
	public KeyChainTargetFinder(ElementKey rootKey) {
		this.rootKey=rootKey;
	}
	
	@Override
	public ArrayList collectDependencies(MetaElement element, boolean root) {
		// For a group element, only the member selected by rootKey is followed. For example,
		// blocks B1 to B3 are reached as B3 from the last page key, then B2, then B1, whose
		// isFirst ends the walk. A root that is not a group yields null, as do other non-block
		// elements.
		if (element instanceof GroupElement) {
			Group group=((GroupElement) element).getKeyTree().getMember(rootKey);
			ArrayList meta=new ArrayList();
			meta.add(group.getAccessList().getLastPageKey());
			return meta;
		} else if (root)
			return null;
		else if (element instanceof KeyBlock) {
			KeyBlock keyBlock=(KeyBlock)element;
			if (keyBlock.isFirst())
				return null;
			else {
				ArrayList previous=new ArrayList();
				previous.add(keyBlock.getPreviousBlockKey());
				return previous;
			}
		} else {
			return null;
		}
	}

	@Override
	public void propagateError(ElementException exception)
			throws ElementException {
		throw exception;
	}

	@Override
	public boolean shouldSkip(MetaElement element) {
		return true;
	}
	
	public void rotateKeys(GroupElement oldGroup, TransactionElements ctx) throws KeyLinksException, ElementUndecryptableException, NullKeyElementException {
		try {
			SymmetricKey oldKey = oldGroup.getReadKey();
			// The new owner key is the next version of the current read key. It is stored as the
			// secondary key before the key tree is re-encrypted from the old key to the new one.
			SymmetricKey ownerKey=oldKey.nextVersion();
			oldGroup.getContentInfo().setSecondaryKey(ownerKey);
			oldGroup.getKeyTree().reencryptAll(oldKey, ownerKey);
			// The member is fetched after re-encryption. Its pages are re-keyed through the
			// transaction context and then through a finder that falls back to the group's crypto
			// context.
			Group newGroup = oldGroup.getKeyTree().getMember(rootKey);
			newGroup.getAccessList().rekeyPages(ctx, oldGroup.getKey(), ownerKey);
			newGroup.getAccessList().rekeyPages(new FallbackElementFinder(ctx, oldGroup.getCryptoContext()), oldGroup.getKey(), ownerKey);
		} catch (KeyVersionException e) {
			// Key version errors surface as KeyLinksException.
			throw new KeyLinksException(e);
		}
	}
	
}
