/*
 * Keeps elements in a database-backed map keyed by owner/element pairs and routes reads through a
 * registry of in-flight server requests. dispatchRequest looks up the stored copy and asks the
 * registry under the cache lock. A null request means the stored version passed the stamp check,
 * so the element is delivered directly; otherwise the callback joins the shared request. The
 * constructor registers this cache with the stamp store, so stamp updates either drop deleted
 * elements or schedule a refresh. mergeElement reconciles a fetched element with the stored one by
 * version.
 */
package com.lanladex.domain.meta.storage.database.approved;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.event.ElementEventAdapter;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.event.EventManager;
import com.lanladex.domain.meta.event.MetaEvent;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementIsNotInCacheElementException;
import com.lanladex.domain.meta.exception.ElementReceptionFailedException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.storage.database.stamp.ElementStampTupel;
import com.lanladex.domain.meta.storage.database.stamp.StampStore;
import com.lanladex.domain.meta.storage.database.stamp.StampUpdateListener;

import meta.element.MetaElement;

import action.ElementAction;
import callback.ElementCallback;
import callback.ElementHolder;
import callback.ElementWaitHolder;
import callback.RefreshAction;

import services.ServiceLocator;

import solrira.MultiMapDatabase;

/**
 * This class is responsible for persistent database storage of elements. It
 * uses the StampStore class internally.
 */
public class ElementCache implements StampUpdateListener
{
	private ElementMap elementMap;
	private RequestRegistry requestRegistry;
	private StampStore stampStore;

	public ElementCache( MultiMapDatabase database,
		StampStore stampStore)
	{
		elementMap = new ElementMap(database);
		this.stampStore = stampStore;
		// The registry consults the same stamp store to decide whether a stored element is
		// current.
		requestRegistry = new RequestRegistry(stampStore);
		stampStore
			.setListener(this);
	}

	/**
	 * Keeps the element with the higher version2 and returns the instance callers must use from
	 * now on. Example: stored 3 and incoming 5 means the incoming one replaces it after trying to
	 * unlock from the stored copy. Stored 5 and incoming 5 keeps the stored one, which may be
	 * unlocked from the readable incoming copy. Stored 7 and incoming 5 returns the stored one
	 * unchanged.
	 */
	public synchronized MetaElement mergeElement(MetaElement element)
	{
		assert element.isWriteable() : element;
		KeyKey key = element.getGroupKeyPair();
		MetaElement existingElement = elementMap.getChecked(key);
		if (existingElement == null)
		{
			elementMap.put(key, element);
			return element;
		}
		else
		{
			if (existingElement.getVersion2() < element.getVersion2())
			{
				if (existingElement.isReadable())
				{
					try
					{
						// Failures are ignored, and the newer element simply stays unreadable.
						element.unlockIfNeeded(existingElement);
					}
					catch (ElementException ex)
					{
						// IGNORE.
					}
				}
				element.replaceWith(existingElement);
				elementMap.put(key, element);
				return element;
			}
			else
			{
				if (existingElement.getVersion2() == element.getVersion2())
				{
					// Equal versions are expected to carry the same random stamp.
					assert existingElement.getRandomStamp() == element.getRandomStamp() ;
					if (!existingElement.isReadable() && element.isReadable())
					{
						try
						{
							existingElement.unlockIfNeeded(element);
						}
						catch (ElementException ex)
						{
							// IGNORE.
						}
					}
				}
				return existingElement;
			}
		}
	}


	/**
	 * Drops stored elements whose version is at or above the tuple's stamp. For example, stored
	 * version 4 with stamp 4 or 3 is removed, stored 2 with stamp 4 is kept, and keys with no
	 * entry are skipped.
	 */
	public synchronized void removeOutdated(
		ElementKey originalKey,
		ElementStampTupel[] elements)
	{
		for (ElementStampTupel st : elements)
		{
			KeyKey key = new KeyKey(originalKey, st.elem);
			MetaElement existingElement =
				elementMap.getChecked(key);
			if (existingElement != null
				&& existingElement.getVersion2() >= st.stamp)
			{
				elementMap.remove(key);
			}
		}
	}
	
	/**
	 * Uses the map's getCached lookup instead of getChecked, so there is no element-type check and
	 * no decryption here.
	 */
	public MetaElement getCached(KeyKey keyKey)
		throws ElementIsNotInCacheElementException
	{
		MetaElement element = (MetaElement) elementMap.getCached(keyKey);
		if ( element == null )
		{
			throw new ElementIsNotInCacheElementException(keyKey);
		}
		return element;
	}

	/**
	 * Throws ElementIsNotInCacheElementException and ElementUndecryptableException
	 * without declaring them.
	 */
	public MetaElement getElement ( KeyKey keyKey )
	{
		try
		{
			stampStore.getUserStamp(keyKey);
			MetaElement element = elementMap.getChecked(keyKey);
			if ( element == null )
			{
				throw new ElementIsNotInCacheElementException(keyKey);
			}
			// A null callback makes ensureReadable decrypt through the element itself.
			ensureReadable(null, element);
			return element;
		}
		catch ( Throwable t )
		{
			// Rethrows the caught throwable unchanged, checked or not, even though this method
			// declares none.
			throw ElementCache.<RuntimeException>sneakyThrow(t);
		}
	}

	private void ensureReadable ( ElementAction callback, MetaElement element )
		throws ElementUndecryptableException
	{
		if ( !element.isReadable() )
		{
			if ( callback == null )
			{
				element.ensureReadable();
			}
			else
			{
				callback.decrypt(element);
			}
			assert element.isReadable();
		}
	}

	public MetaElement requestElement ( ElementAction callback, KeyKey keyKey )
	{
		ElementHolder holder = new ElementHolder(keyKey);
		dispatchRequest(keyKey, new ElementCallback(callback, holder));
		return holder.getElement();
	}

	public void requestElementWithListener (
		ElementAction callback,
		KeyKey keyKey,
		ElementEventListener listener)
	{
		dispatchRequest(keyKey, new ElementCallback(callback, listener));
	}

	/**
	 * The readable flag configures the wait holder, which is attached to the request as its
	 * listener.
	 */
	public MetaElement requestElementOrNull (
		ElementAction callback,
		KeyKey keyKey,
		boolean readable)
	{
		ElementWaitHolder holder = new ElementWaitHolder(readable);
		requestElementWithListener(callback, keyKey, holder);
		return holder.getElement();
	}

	public void dispatchRequest ( KeyKey keyKey, ElementCallback callback)
	{
		assert callback != null;
		try
		{
			// ElementDeletedException may be thrown below without being declared.
			if (false)
			{
				throw (ElementDeletedException) null;
			}
			MetaElement element;
			ElementRequest req;
			// Lookup and request creation share the cache lock, so a concurrent merge or removal
			// cannot slip between them; callbacks are invoked only after the lock is released.
			synchronized (this)
			{
				element = elementMap.getChecked(keyKey);
				req = requestRegistry
					.getOrCreateRequest(keyKey, element);
			}
			
			if (req == null)
			{
				// The request has not been created because the element was found, and had
				// the right stamp.
				if (element == null)
				{
					callback.onError(new ElementReceptionFailedException(keyKey));
				}
				else
				{
					deliverTo(element, callback);
				}
			}
			else
			{
				try
				{
					// start() throws RequestExpiredException without declaring it.
					if (false)
					{
						throw (RequestExpiredException) null;
					}
					// The stored, possibly stale copy is shown first through onChanged, then the
					// callback joins the request for the fresh one.
					deliverIfPresent(element, callback);
					req.start(callback);
				}
				catch (RequestExpiredException e)
				{
					// A parallel request completed. see if we got it.
					MetaElement newElement = e.getElement();
					if ( newElement == null )
					{
						callback.onError(e.getException());
					}
					else
					{
						deliverTo(newElement, callback);
					}
				}
			}
		}
		catch (ElementDeletedException e)
		{
			callback.onError(e);;
		}
	}

	/**
	 * There are three outcomes. A readable element the callback accepts goes straight to
	 * onReadable. Otherwise, a callback that wants decryption waits on the element. Any other
	 * callback is told the element is not readable.
	 */
	public void deliverTo ( MetaElement element, ElementCallback callback )
	{
		if (callback.acceptsReadable(element))
		{
			callback.onReadable(element);
		}
		else if (callback.wantsDecryption())
		{
			element.notifyWhenAvailable(callback);
		}
		else
		{
			callback.onNotReadable();
		}
	}

	/**
	 * Decryption errors are swallowed here because the request still delivers the final result or
	 * failure.
	 */
	private void deliverIfPresent(MetaElement element, ElementCallback callback)
	{
		if (element != null)
		{
			try
			{
				if (callback.acceptsReadable(element))
				{
					callback.onChanged(element);
				}
				else if (callback.wantsDecryption())
				{
					element.ensureReadable();
					callback.onChanged(element);
				}
			}
			catch (ElementException ex)
			{
				// Ignored.
			}
		}
	}

	public void onStampsUpdated(
		ElementKey originalElem,
		ElementStampTupel[] elements,
		boolean onServer)
	{
		for (ElementStampTupel st : elements)
		{
			onStampSet(originalElem, st.elem, st.stamp, onServer);
		}
	}
	
	/**
	 * A stamp above the stored version marks the element stale. Integer.MAX_VALUE means deleted:
	 * only when reported by the server is a DELETED event queued and the entry dropped. Any other
	 * higher stamp starts a refresh, with a DecryptCallback when the stale copy is readable so it
	 * can unlock the new one. Missing or current entries are left alone.
	 */
	public void onStampSet (
		ElementKey originalElem,
		ElementKey elem,
		int stamp,
		boolean onServer)
	{
		// Check if we have the element. If it is out of date, invalidate, and
		// schedule a get request.
		KeyKey keyKey = new KeyKey(originalElem, elem);
		MetaElement existingElement = (MetaElement) elementMap
			.getCached(keyKey);
		if ( existingElement != null
			&& existingElement.getVersion2() < stamp )
		{
			if ( stamp == Integer.MAX_VALUE )
			{
				// The element has been deleted.
				if ( onServer )
				{
					EventManager em =
						ServiceLocator.getInstance().getEventManager();
					em.enqueue(new MetaEvent(keyKey,
						new ElementDeletedException(keyKey), EEventType.DELETED));
					// Only the map removal takes the cache lock; the event is queued before it.
					synchronized (this)
					{
						elementMap.remove(keyKey);
					}
				}
			}
			else
			{
					ElementAction onReadable =
						existingElement.isReadable() ?
							new DecryptCallback(this, existingElement) :
							null;
					requestElementWithListener(onReadable, keyKey, new ElementEventAdapter());
			}
		}
	}

	/**
	 * Does nothing, like the stamp store's: a user switch touches both stores through it.
	 */
	public void doNothing()
	{
	}

	/**
	 * Clears the stamp store and the map's cache, and marks pending requests disposed so their
	 * completion skips the registry stamp update.
	 */
	public void dispose()
	{
		stampStore.clear();
		elementMap.clearCache();
		requestRegistry.dispose();
	}

	/**
	 * Drops the stored copy of the element, so the next request fetches it from the server again.
	 */
	public synchronized void evict ( KeyKey keyKey )
	{
		elementMap.remove(keyKey);
	}

	/**
	 * Drops the stored copies of the elements the entries refer to (keyed by owner and element
	 * key), so they are read and decrypted again.
	 */
	public synchronized void evict ( app.element4.ElementMap entries )
	{
		// Each value is cast to an entry array, and each entry's owner and element keys form the
		// KeyKey to remove.
		for (Object batch : entries.getAllValues())
		{
			for (app.element4.ElementEntry e : (app.element4.ElementEntry[]) batch)
			{
				elementMap.remove(new KeyKey(e.getOwnerKey(), e.getElementKey()));
			}
		}
	}

	/**
	 * Removing the entry first means the registry finds no existing element, so a new request asks
	 * the server with version -1. If a request for this element is already pending, that request
	 * is reused instead.
	 */
	public MetaElement replaceElement ( RefreshAction refreshCallback, KeyKey keyKey )
	{
		elementMap.remove(keyKey);
		elementMap.clearCache();
		return requestElementOrNull(refreshCallback, keyKey, true);
	}

	/**
	 * The generic cast is erased at runtime, so any Throwable escapes without a throws clause.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
