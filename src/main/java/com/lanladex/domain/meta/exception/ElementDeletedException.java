/*
 * Element failure for an element changed to deleted: it reports that the element does not exist,
 * maps to the DELETED event type, and reads its title and description from the message resources.
 */
package com.lanladex.domain.meta.exception;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.domain.meta.event.EEventType;

/**
 * Exception for an element that was changed to deleted
 */
public class ElementDeletedException extends ElementException {

	private static final long serialVersionUID = 1L;

	
	public ElementDeletedException(KeyKey key) {
		super(key);
	}

	/**
	 * Variant keyed by an element key that passes the remote failure on to the superclass.
	 */
	public ElementDeletedException(ElementKey key, RemoteException e) {
		super(key, e);
	}

	@Override
	public String getTitle() {
		return Messages.getString("Error.ElementDeletedException.Title");
	}
	
	@Override
	public String getElementDescription() {
		return Messages.getString("Error.ElementDeletedException.ItemDeleted");
	}
	
	@Override
	public boolean doesNotExist() {
		// Fixed true: every instance of this type counts as a non-existent element.
		return true;
	}
	
	@Override
	public EEventType getEventType() {
		return EEventType.DELETED;
	}
	
}
