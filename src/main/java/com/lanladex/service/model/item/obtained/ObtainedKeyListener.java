/*
 * Fetches and applies the key of a group item. onKeyReceived requests the element for the group
 * key paired with the given element key. onElementAvailable then stores that page index's element
 * key, along with the symmetric key resolved with the session's signing key, and requests the
 * group key pair through the page index's crypto context. attachKey later uses both stored keys to
 * unlock a group element.
 */
package com.lanladex.service.model.item.obtained;

import app.access2.Group;
import app.access2.GroupElement;
import app.access2.PageIndex;
import cipher.SymmetricKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.compiler.serialization.InvalidKeyButAlreadyUnlockedException;
import com.lanladex.common.compiler.serialization.UnlockFailedException;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.domain.meta.event.ElementEventAdapter;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import meta.element.MetaElement;
import services.ServiceLocator;

class ObtainedKeyListener extends ElementEventAdapter implements ElementEventListener {
	private GroupItem group;
	private ElementKey elementKey;
	private SymmetricKey symmetricKey;
	final ItemRelation relation;

	public ObtainedKeyListener(ItemRelation relation, GroupItem folder) {
		super();
		this.relation = relation;
		this.group = folder;
	}

	public void onKeyReceived(ElementKey elementKey) {
		ServiceLocator.getMetaService().getElementCache().fireEvent(null, new KeyKey(group.getKey(), elementKey), this);
	}

	/**
	 * Does nothing once the group is loaded. A key-version error leaves the stored keys
	 * unchanged.
	 */
	public void onElementAvailable(MetaElement element) {
		// Any element other than a PageIndex makes this cast throw ClassCastException.
		PageIndex pageIndex = (PageIndex) element;
		if (!group.isLoaded()) {
			try {
				this.elementKey = pageIndex.getElementKey();				
				// Both keys are stored before the request below, so attachKey can use them when
				// that element arrives.
				this.symmetricKey = pageIndex.resolveEntry(ServiceLocator.getMetaService().getSessionContext().getSigningKey());
				pageIndex.getCryptoContext().fireEvent(null, new KeyKey(group.getKey()), this);
			} catch (KeyVersionException e) {
				return;
			}
		}
	}

	public void onElementChanged(MetaElement element) {
		onElementAvailable(element);
	}

	public void onError(ElementException exception) {
	}

	/**
	 * Depends on onElementAvailable having stored both keys. The group is unlocked before its
	 * content is opened. Other element errors and failed unlocks are reported as undecryptable.
	 */
	public void attachKey(MetaElement element) throws ElementUndecryptableException {
		try {
			GroupElement groupElement = (GroupElement) element;
			Group group = groupElement.resolveKeyState(elementKey, false);
			// The group is unlocked with the stored symmetric key first, so unlockWith receives a
			// group that is already unlocked.
			group.unlock(symmetricKey);
			groupElement.unlockWith(group);

		} catch (ElementUndecryptableException e) {
			// Rethrown unchanged, so the broader ElementException catch below does not wrap it a
			// second time.
			throw e;
		} catch (ElementException e) {
			throw new ElementUndecryptableException(element);
		} catch (UnlockFailedException | InvalidKeyButAlreadyUnlockedException e) {
			throw new ElementUndecryptableException(element, e);
		}
	}
}
