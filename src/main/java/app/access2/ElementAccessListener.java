/*
 * Passes element events for one GroupElement on to a delegate, but only after decryption. When the
 * group's index page arrives or changes, it decrypts the matching key-tree member with the stored
 * keys and access record. It then unlocks the owner with that member and reports the owner, not
 * the raw page. Decryption failures on arrival reach the delegate as an
 * ElementUndecryptableException about the owner.
 */
package app.access2;

import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.common.domain.ElementKey;
import meta.element.MetaElement;

/**
 * Listens for a group, then decrypts the element with given context
 * 
 */
class ElementAccessListener implements ElementEventListener {
	final GroupElement element;
	private final app.element.GroupElement keys;
	private final ElementAccessRecord context;
	private final ElementEventListener delegate;

	ElementAccessListener(GroupElement owner, app.element.GroupElement keys, ElementAccessRecord access, ElementEventListener delegate) {
		this.element = owner;
		this.keys = keys;
		this.context = access;
		this.delegate = delegate;
	}

	@Override
	public void onElementAvailable(MetaElement element) {
		try {
			unlockWith(keys, context, element);
			delegate.onElementAvailable(this.element);
		} catch (ElementUndecryptableException e) {
			delegate.onError(new ElementUndecryptableException(this.element, e));
		}
	}

	@Override
	public void onElementChanged(MetaElement loaded) {
		// When a changed page cannot be decrypted, the delegate gets no callback for that change.
		try {
			unlockWith(keys, context, loaded);
			delegate.onElementChanged(element);
		} catch (ElementUndecryptableException e) {
		}
	}

	/**
	 * The loaded element must be a PageIndex. Its element key picks the member in the owner's key
	 * tree that is decrypted with the keys and access record and then used to unlock the owner.
	 */
	private void unlockWith(app.element.GroupElement keys, ElementAccessRecord context, MetaElement loaded) throws ElementUndecryptableException {
		PageIndex indexPage = ((PageIndex) loaded);
		ElementKey groupKey = indexPage.getElementKey();
		Group subscription = element.getKeyTree().getMember(groupKey);
		subscription.decryptFor(keys, context, indexPage);
		element.unlockWith(subscription);
	}

	@Override
	public void onError(ElementException e) {
		delegate.onError(new ElementUndecryptableException(element, e));
	}
}
