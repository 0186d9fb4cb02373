/*
 * Element exception raised when no element matches an id, with the id placed into a localized
 * message. It records whether logging in or a password might help, and the access policy of the
 * container that was searched.
 */
package com.lanladex.domain.meta.exception;

import com.lanladex.application.resources.Messages;
import app.element.ContainerElement;
import app.element.ElementAccessPolicy;

public class NoMatchFoundElementException extends ElementException{

	private static final long serialVersionUID = 1L;
	private boolean helpPossible;
	private ElementAccessPolicy owner;

	public NoMatchFoundElementException(boolean helpPossible, String id) {
		super(Messages.format("Error.NoMatchFoundElementException.NotFound",id));
		this.helpPossible = helpPossible;
	}

	public NoMatchFoundElementException(ContainerElement ce, String id) {
		super(Messages.format("Error.NoMatchFoundElementException.NotFound",id), ce);
		// Help counts as possible only while the container cannot be read at this moment.
		this.helpPossible = !ce.isReadableNow();
		// Only this constructor sets the owner; the boolean constructor leaves it null.
		this.owner = ce.getOwner();
	}

	public boolean isLoginOrPasswordMightHelp(){
		return helpPossible;
	}

	public ElementAccessPolicy getOwner(){
		return owner;
	}


}
