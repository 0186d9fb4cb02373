/*
 * Passes events for a loaded key element on to a delegate after binding the element to its owner.
 * The element is cast to Group2, given the KeyEntry as successor and checked against the owner
 * GroupElement. Only then is the delegate told about the owner itself.
 */
package app.access2;

import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import keys.KeyEntry;
import meta.element.MetaElement;

/**
 * Listens for a group, then loads with given keygroup
 * 
 */
class ElementKeyListener implements ElementEventListener {
	final GroupElement element;
	private final ElementEventListener delegate;
	private final KeyEntry keyGroup;

	ElementKeyListener(GroupElement owner, ElementEventListener delegate, KeyEntry keyGroup) {
		this.element = owner;
		this.delegate = delegate;
		this.keyGroup = keyGroup;
	}

	@Override
	public void onElementChanged(MetaElement element) {
		// A change that fails verification is dropped without any callback, while a failed arrival
		// is reported through onError.
		try {
			applyKeyGroup(delegate, keyGroup, element);
			delegate.onElementChanged(this.element);
		} catch (ElementUndecryptableException e) {
		}
	}

	@Override
	public void onElementAvailable(MetaElement element) {
		try {
			applyKeyGroup(delegate, keyGroup, element);
			delegate.onElementAvailable(this.element);
		} catch (ElementUndecryptableException e) {
			onError(e);
		}
	}

	private void applyKeyGroup(ElementEventListener listener, KeyEntry keyGroup, MetaElement loaded) throws ElementUndecryptableException {
		Group2 keyElement = (Group2) loaded;
		keyElement.setSuccessor(keyGroup);
		keyElement.verifyLinkedElement(element);
	}

	@Override
	public void onError(ElementException e) {
		// Every error is wrapped again so the delegate sees it as concerning the owner.
		delegate.onError(new ElementUndecryptableException(element, e));
	}
}
