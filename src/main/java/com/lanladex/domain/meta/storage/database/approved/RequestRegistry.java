package com.lanladex.domain.meta.storage.database.approved;

import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.storage.database.stamp.StampStore;

import transaction3.TransactionMonitor;

import meta.element.MetaElement;

import java.util.HashMap;

import services.ServiceLocator;

public class RequestRegistry
{
	/**
	 * A map for element requests that have not returned.
	 */
	private HashMap requests;
	private StampStore stampStore;

	public RequestRegistry(StampStore stampDb)
	{
		// Requests are keyed by key.elem alone, so KeyKeys that share the element share one
		// pending request.
		requests = new HashMap(20);
		this.stampStore = stampDb;
	}

	public synchronized ElementRequest getOrCreateRequest(KeyKey key,
		MetaElement existingElement)
	{
		ElementRequest req =
			(ElementRequest) requests.get(key.elem);
		if (req == null)
		{
			// A request is skipped only when a cached element passes the stamp check. Otherwise a
			// request is created, carrying the cached copy if there is one.
			int stamp = stampStore.getUserStamp(key);
			if (existingElement != null
				&& stampStore.checkStamp(
					key,
					stamp,
					existingElement.getVersion2()))
			{
				// Returning null signals that the request has not been added to the requests map.
				return null;
			}
			else
			{
				// The request is not available.
				return createRequest(key, existingElement);
			}
		}
		else
		{
			// A request is pending.
			return req;
		}
	}

	/**
	 * This method creates a new request. It is expected that the registry is synchronized.
	 */
	private ElementRequest createRequest(KeyKey key, MetaElement initialElem)
	{
		ElementRequest req = (ElementRequest) requests.get(key.elem);
		if (req == null)
		{
			req = new ElementRequest(this, key, initialElem);
			ElementRequest removed = (ElementRequest) requests.put(key.elem, req);
			assert removed == null;
		}
		// Otherwise do not recreate the request.
		return req;
	}

	/**
	 * Stores the stamp and removes the element request.
	 */
	public synchronized void removeRequest(KeyKey key, int stamp, ElementRequest request)
	{
		// Put the stamp before removing the element request.
		stampStore.updateStamp(key, stamp);
		
        ElementRequest removed = (ElementRequest) requests.remove(key.elem);
		assert removed == null || removed == request : removed + " " + request;
	}

	public synchronized void dispose()
	{
		// Disposed requests skip removeRequest when they complete, so the map is cleared here
		// instead.
		ElementRequest[] toDispose =
			(ElementRequest[]) requests.values().toArray(
				new ElementRequest[requests.size()]);
		for (int i = 0; i < toDispose.length; i++)
		{
			ElementRequest req = toDispose[i];
			req.dispose();
		}
		requests.clear();
	}

	public TransactionMonitor getStampService()
	{
		return ServiceLocator.getInstance().getTransactionMonitor();
	}

	public void markDeleted(KeyKey keyKey)
	{
		stampStore.markDeleted(keyKey);
	}


	public void markNeverExisted(KeyKey keyKey)
	{
		// Type 11 and types outside REPORTABLE_TYPES are never reported.
		if ( keyKey.getElementType() == 11 ||
			!keyKey.elem.isOfTypes(ElementTypeGroups.REPORTABLE_TYPES))
		{
			return;
		}
		try
		{
			// NotLoggedInException may be thrown below without being declared.
			if ( false )
			{
				throw (NotLoggedInException) null;
			}
			// When not logged in, the report is dropped.
			ServiceLocator.getInstance()
				.getAccount().reportNeverExisted(keyKey.elem);
		}
		catch ( NotLoggedInException e )
		{
			// ignore
		}
	}

}
