package com.lanladex.domain.meta.event;

import com.lanladex.domain.meta.exception.ElementException;

import meta.element.MetaElement;

/** Listener for descriptor availability */
public interface ElementEventListener {

	/** Called when the cargo of the element is changed and available */
	public void onElementAvailable(MetaElement element);
	
	/** Called when the cargo/descriptor was not un/marshalled successfully */
	public void onError(ElementException ex);
	
	/** Should be invoked with this cargo if any data in the cargo or externally is altered by the operation who fires this event. */
	public void onElementChanged(MetaElement element);

}
