/*
 * Thrown when a callback reaches a request that has already completed. It carries that request's
 * element, or its failure when the element is null, so the caller can deliver the result directly.
 */
package com.lanladex.domain.meta.storage.database.approved;

import com.lanladex.domain.meta.exception.ElementException;

import meta.element.MetaElement;

public class RequestExpiredException extends Exception
{
	private static final long serialVersionUID = 1L;
	private MetaElement elem;
	private ElementException exception;

	public RequestExpiredException ( MetaElement elem, ElementException exception )
	{
		this.elem = elem;
		this.exception = exception;
	}

	public MetaElement getElement ( )
	{
		return elem;
	}

	public ElementException getException ( )
	{
		return exception;
	}
}
