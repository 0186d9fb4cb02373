/*
 * Decryption step used when refreshing a stale element: the new element is first unlocked from the
 * previously cached copy, and if that fails it decrypts itself; any element failure becomes an
 * undecryptable error for the new element.
 */
package com.lanladex.domain.meta.storage.database.approved;

import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;

import meta.element.MetaElement;

import action.ElementActionBase;

@SuppressWarnings("synthetic-access")
class DecryptCallback extends ElementActionBase
{
	final ElementCache cache;
	private final MetaElement element;

	DecryptCallback( ElementCache cacheMap, MetaElement localElement)
	{
		this.cache = cacheMap;
		this.element = localElement;
	}

	@Override
	public void decrypt(MetaElement newElement)
		throws ElementUndecryptableException
	{
		try
		{
			try
			{
				newElement.unlockIfNeeded(element);
			}
			catch (ElementUndecryptableException ex)
			{
				newElement.ensureReadable();
			}
		}
		catch (ElementException ex)
		{
			throw new ElementUndecryptableException(newElement, ex);
		}
	}

}
