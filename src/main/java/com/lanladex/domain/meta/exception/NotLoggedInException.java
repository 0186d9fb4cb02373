/*
 * Element exception for an action that needs a login, with its title and description taken from
 * fixed localized messages.
 */
package com.lanladex.domain.meta.exception;

import com.lanladex.application.resources.Messages;

public class NotLoggedInException extends ElementException {

	private static final long serialVersionUID = 1L;

	@Override
	public String getTitle() {
		return Messages.getString("Error.NotLoggedInException.Title");
	}

	@Override
	public String getElementDescription() {
		return Messages.getString("Error.NotLoggedInException.LogIn");
	}
}
