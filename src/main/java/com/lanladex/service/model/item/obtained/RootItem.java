/*
 * Root of the item tree, backed by the root GroupElement and acting as its own parent. Element
 * events pass through onStateChanged, which clears the cached favorites item when the target is
 * null. On login or logout it also wakes every thread blocked in the wait methods. Child items are
 * resolved from the root element's keys through ItemModel, and deleting children enlists one
 * ClearanceRemoval for their inviter keys. Several lookups need a non-anonymous session and report
 * its absence as ItemEmptyException.
 */
package com.lanladex.service.model.item.obtained;

import action.ElementAction;
import cipher.UserPassword;
import app.element.Element;
import app.element.GroupElement;
import services.ServiceLocator;
import app.posting.ElementTasks;
import app.relation.ClearanceRemoval;
import wrappers.ItemWrapper;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.transactions.helper.DefaultTransactionHandler;
import com.lanladex.domain.meta.transactions.helper.EDropType;
import com.lanladex.service.context.EScope;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.util.EDeleteType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class RootItem extends ContainerItem
{	
	/**
	 * Favorites item filled lazily by getCachedRoot and reset whenever an event arrives with a
	 * null target.
	 */
	private FavoritesItem cachedItem;
	
	public RootItem()
	{		
		// Starts in the logged-out state: the null target clears the cache and the LOGOUT event
		// wakes any waiters.
		onStateChanged(null, EEventType.LOGOUT, new NotLoggedInException());
	}

	public void onStateChanged(GroupElement target, EEventType event, Object obj)
	{
		super.onElementEvent(target, event, obj);		
		if (target == null)		
		{
			cachedItem = null;
		}
		if (event == EEventType.LOGIN || event == EEventType.LOGOUT)
		{
			// notifyAll must run while holding this monitor, the same one the synchronized wait
			// methods wait on.
			synchronized (this)
			{
				notifyAll();
			}		
		}
	}

	public synchronized void waitWhileLoggedIn() throws InterruptedException
{
		// The loop re-checks isLoaded after each wake-up, because every login or logout event
		// wakes all waiters whether or not the state they wait for has changed.
		while (isLoaded())
		{
			wait();
		}
	}

	public synchronized void waitUntilLoggedIn() throws InterruptedException
	{
		while (! isLoaded())
		{
			wait();
		}
	}
	
	@Override
	public ContainerItem getParentItem()
	{
		// The root is its own parent, so code walking up the parent chain must stop here.
		return this;
	}
	
	@Override
	public void deleteItems(ProgressListener listener, EDeleteType type, long timestamp, ItemWrapper... items) throws ItemEmptyException
	{
		try
		{
			// the call below throws NotLoggedInException without declaring it when no one is logged in
			if (false)
				throw (NotLoggedInException) null;
			// An empty call enlists nothing. Each wrapper must hold a StubItem, whose
			// getInviterKey() key is collected in input order.
			if (items.length > 0)
			{
				ElementKey[] keys = new ElementKey[items.length];
				for (int i=0; i<keys.length; i++)
				{
					StubItem item = (StubItem)items[i].getItem();
					keys[i] = item.getInviterKey();
				}
				// All inviter keys go into a single removal transaction for the logged-in user's
				// info key.
				new ClearanceRemoval((GroupElement)getElement(), getUserItem().getUserInfo().getKey(), keys).enlist();
			}
		}
		catch (NotLoggedInException e1)
		{
			throw new ItemEmptyException(e1);
		}
	}
	
	@Override
	public UserPassword getLocation()
	{
		return null;
	}

	@Override
	public ElementKey getParentKey()
	{
		// The session's user key; isLoggedIn treats an anonymous key as logged out.
		return ServiceLocator.getSession().getUserKey();
	}

	@Override
	public NodeName getNameData()
	{
		return NodeName.ROOT;
	}

	@Override
	public boolean isInside(BaseItem targetItem)
	{
		return false;
	}

	@Override
	public void drop(DefaultTransactionHandler handler, EDropType mode, ProgressListener listener, FileName[] names, ItemWrapper[] wrappers)
	{
		throw new NotPossibleException();
	}

	@Override
	public UserItem getUserItem()
	{
		return (UserItem)super.getUserItem();
	}

	public FavoritesItem getCachedRoot() throws ItemEmptyException
	{
		if (cachedItem == null)
			cachedItem = getUserItem().getTargetItem();
		return cachedItem;
	}
	

	@Override
	public ElementKey getKey()
	{
		return ServiceLocator.getMetaService().getCurrentRootKey();
	}

	public ArrayList getChildItems()
	{
		ArrayList list = new ArrayList();
		for (Iterator it = getRootChildren().iterator(); it.hasNext();)
		{
			ElementKey key = (ElementKey)it.next();
			// Each root key is passed as both keys to the lookup, and the result must be a
			// LinkedItem.
			list.add((LinkedItem)ItemModel.getInstance().getItemInfoByKeys(key, key));
		}
		return list;
	}

	public ArrayList getChildItemList()
	{
		ArrayList list = new ArrayList();
		for (Iterator it = getRootChildList().iterator(); it.hasNext();)
		{
			ElementKey key = (ElementKey)it.next();
			list.add((LinkedItem)ItemModel.getInstance().getItemInfoByKeys(key, key));
		}
		return list;
	}
	
	/**
	 * Does nothing unless the root element is involved with the key; otherwise it blocks until the
	 * folder task completes.
	 */
	public synchronized void removeElement(ElementKey key) throws ItemEmptyException
	{
		if (((GroupElement)getElement()).isInvolvedWith(key))
		{
			try
			{
				// the call below may throw ElementException without declaring it
				if (false)
					throw (ElementException) null;
				ElementTasks.newFolderTask((GroupElement)getElement(), key).awaitCompletion();
			}
			catch (InterruptedException e)
			{
				// An interrupt restores the thread's interrupt flag and returns normally without
				// knowing whether the task finished.
				Thread.currentThread().interrupt();
			}
			catch (TransactionExecutionException e)
			{
				// Only the message of a transaction failure is carried into the
				// ItemEmptyException.
				throw new ItemEmptyException(e.getMessage());
			}
			catch (ElementException e)
			{
				throw new ItemEmptyException(e);
			}
		}
	}

	@Override
	public EScope getScope()
	{
		// The root item has no scope of its own, so asking for one throws.
		throw new ApplicationRuntimeException();
	}

	public Collection getRootChildren()
	{
		return ((GroupElement)getElement()).getOtherKeys();
	}

	public ArrayList getRootChildList()
	{
		return ((GroupElement)getElement()).getKeysWithInvites();
	}
	
	public boolean hasElement(ElementKey targetKey)
	{
		// When logged out this is false without reading the element; otherwise the key counts if
		// it has an invitation or is a member.
		return isLoggedIn() ? ((GroupElement)getElement()).findInvitation(targetKey) != null
			|| (((GroupElement)getElement()).getMember(targetKey)) != null
			: false;
	}

	private boolean isLoggedIn()
	{
		return !getParentKey().isAnonUserKey();
	}

	@Override
	public void applyAction(ElementAction action, ElementKey targetKey)
	{
		// Dispatches only when the rate limit allows and the root key is known.
		if (throttle())
		{
			ElementKey key = getKey();
			if (key != null)
			{				
				ServiceLocator.getMetaService().getElementCache().fireEventByKeys(action, targetKey, key, this);
			}
		}
	}

	@Override
	public synchronized GroupElement getLoggedInContainer(int timeoutSeconds) throws ItemEmptyException, InterruptedException
	{
		if (isLoggedIn())
		{
			return (GroupElement)super.getLoggedInContainer(timeoutSeconds);
		}
		// An anonymous session gets ItemEmptyException at once instead of waiting for the timeout.
		throw new ItemEmptyException(Messages.getString("MRoot.LoggedIn"));
	}	
	
	@Override
	public void onElementEvent(Element target, EEventType event, Object obj)
	{
		onStateChanged((GroupElement)target, event, obj);
	}	

}
