/*
 * Empty-item signal with a fixed message, for requests that can never have content.
 */
package com.lanladex.service.model;

public class ItemAlwaysEmptyException extends ItemEmptyException {
	private static final long serialVersionUID = 1L;
	
	public ItemAlwaysEmptyException() {
		super("The requested has no content");
	}
}
