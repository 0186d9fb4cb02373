/*
 * Listener that ignores every callback, so subclasses override only the ones they need.
 */
package com.lanladex.domain.meta.event;

import com.lanladex.domain.meta.exception.ElementException;

import meta.element.MetaElement;

public class ElementEventAdapter implements ElementEventListener {

	@Override
	public void onElementAvailable(MetaElement element) {
		// Do nothing
	}

	@Override
	public void onError(ElementException ex) {
		// Do nothing
	}

	@Override
	public void onElementChanged(MetaElement element) {
		// A change is reported as availability, so overriding only onElementAvailable also covers
		// changes.
		this.onElementAvailable(element);
	}

}
