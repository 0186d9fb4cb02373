package com.lanladex.domain.meta.event;

import app.element.UserElement;
import meta.element.MetaElement;

import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.exception.ElementException;

/**
 * An {@link MetaEvent} is fired by the domain and intercepted by its listeners.
 */
public class MetaEvent {

	/** Type of event; see enum */
	public EEventType 	type;
	
	/** Object to process; its meaning depends on the event type */
	public Object 	data;
	
	/** Element the event refers to */
	public MetaElement element;
	
	/** Element key; strongly related to the element field */
	public KeyKey key;
	
	/**
	 * For failures known only by key; element stays null, so dispatch reaches only the
	 * EventListener.
	 */
	public MetaEvent(KeyKey key, ElementException ex, EEventType type){
		assert(ex != null);
		assert(type == EEventType.DELETED || type == EEventType.ERROR);
		this.key = key;
		this.data = ex;
		this.type = type;
	}
	
	public MetaEvent(	MetaElement element,
						Object data,
						EEventType type) {

		// Element must be non-null; the key is always taken from it.
		this.key = element.getGroupKeyPair();
		// Unreadable elements are allowed only for users or errors, checked only with assertions
		// enabled.
		assert(element.isReadable() || element instanceof UserElement || type == EEventType.ERROR);
		this.element = element;
		this.data = data;
		this.type = type;
	}
	
	@Override
	public String toString(){
		return this.key + ", " + this.element + "\t" + this.data + "\t" + this.type;
	}
}
