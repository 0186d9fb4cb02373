/*
 * Item for a user element under the root item. Its scope, friend and own-contact checks ask the
 * root GroupElement about this user's key, and its display name is prefixed with the owner info
 * when present. A DELETED event removes the user from the root unless it is the session's own
 * account, and an ElementDeletedException error schedules a DeferredOwnerTask. Drops are accepted
 * only for parent-type items, while file uploads and file tasks are refused.
 */
package com.lanladex.service.model.item.obtained;

import app.element.Element;
import app.element.GroupElement;
import app.element.UserElement;
import services.ServiceLocator;
import resource.Resource;
import app.scheduling.Scheduler;
import app.transactions.AddFileTransaction;
import wrappers.ItemWrapper;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.UserName;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementNeverExistedException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.exception.QuotaExceededException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.transactions.helper.DefaultTransactionHandler;
import com.lanladex.domain.meta.transactions.helper.EDropType;
import com.lanladex.service.context.EScope;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;

import java.io.File;

public class UserItem extends LinkedItem
{
	public UserItem(ElementKey key)
	{
		super(key);
	}

	@Override
	public RootItem getParentItem()
	{
		return ItemModel.getRootItem();
	}

	@Override
	public AddFileTransaction newFileUpload(final File file, final DefaultTransactionHandler handler, final ProgressListener listener)
	{
		throw new NotPossibleException();
	}

	@Override
	public UserName getNameData()
	{
		return ((UserElement)getElement()).getUserName();
	}
	
	public UserName getOwnerInfo2()
	{
		return ((UserElement)getElement()).getGroupKey();
	}
	
	@Override
	public String getDisplayName(boolean userLaunch)
	{
		UserName user = getOwnerInfo2();
		String name = super.getDisplayName(userLaunch);
		// With owner info the result is the owner info, a space and the base name in parentheses;
		// without it, the base name alone.
		return user == null ?  name : user + " " + "(" + name + ")";
	}	

	public void onUserEvent(UserElement target, EEventType event, Object obj)
	{
		// Only a loaded item reacts to deletion, and the logged-in user's own account is not
		// removed from the root here.
		if (event == EEventType.DELETED && isLoaded())
		{
			try
			{
				// If no one is logged in the session lookup throws and removal is skipped; a
				// failed removal is ignored as well.
				if (! getKey().equals(ServiceLocator.getSession().getUser().getAccountKey()))
				{
					try
					{
						getParentItem().removeElement(getKey());
					}
					catch (ItemEmptyException e)
					{
						// ignored
					}
				}
			}
			catch (NotLoggedInException e)
			{
				// ignored
			}
		}
		// Base handling runs for every event, after any removal.
		super.onElementEvent(target, event, obj);
	}
	
	@Override
	public void onError(ElementException e)
	{
		super.onError(e);
		if (e instanceof ElementDeletedException)
		{
			// Only a deletion error schedules the owner task, and only after the base error
			// handling.
			Scheduler.schedulePatient(0, new DeferredOwnerTask(this));			
		}
	}

	@Override
	public FavoritesItem getTargetItem() throws ItemEmptyException
	{
		UserElement group = (UserElement)this.getElement();
		ElementKey key = group.getAccessList().getKeyOfType((byte) 16);
		// A missing key of type 16 is reported as ItemEmptyException wrapping
		// NullKeyElementException.
		if (key == null)
			throw new ItemEmptyException(new NullKeyElementException());
		return (FavoritesItem)ItemModel.getInstance().getItemInfoForElement(group, key);
	}

	@Override
	public boolean isFriend()
	{
		try
		{
			// If the root element is unavailable the user is treated as not a friend.
			return ((GroupElement)ItemModel.getRootItem().getElement()).isInvolvedWith(getKey());
		}
		catch (ItemEmptyException e)
		{
			return false;
		}
	}
	
	public ContainerLinkItem getUserInfo() throws ItemEmptyException
	{
		try
		{
			// Only the user's own contact or the root user can read the directory item; any other
			// user gets ItemEmptyException with a message.
			if (isOwnContact() || isRoot())
			{
				return (ContainerLinkItem)ItemModel.getInstance().getItemInfoByKeyKey(((UserElement)getElement()).getDirectoryKey());
			}
			throw new ItemEmptyException(Messages.getString("MUser.ReadUserInfo"));
		}
		catch (ElementNeverExistedException e)
		{
			throw new ItemEmptyException(e);
		}
	}

	@Override
	public boolean isOwnContact()
	{
		try
		{
			return ((GroupElement)ItemModel.getRootItem().getElement()).canModify(getKey());
		}
		catch (ItemEmptyException e)
		{
			return false;
		}
	}



	@Override
	public EScope getScope()
	{
		// Root is checked first, so the home user gets MY_FILES_HOME even when the root element is
		// also involved with its key.
		if (isRoot())
			return EScope.MY_FILES_HOME;
		else if (isFriend())
			return EScope.FRIENDS_USER;
		else
			return EScope.WORLD_USER;
	}


	public ElementKey[] getMemberKeys()
	{
		return ((UserElement)getElement()).getGrantedKeys();
	}

	@Override
	public void onElementEvent(Element target, EEventType event, Object obj)
	{
		onUserEvent((UserElement)target, event, obj);
	}

	@Override
	public void drop(DefaultTransactionHandler handler, EDropType mode, ProgressListener listener, FileName[] names, ItemWrapper[] wrappers) throws FeedbackException, QuotaExceededException, ItemEmptyException, InterruptedException
	{
		// The first wrapper whose key is not parent-type aborts the drop before the base call, so
		// nothing is dropped.
		for (ItemWrapper wrapper : wrappers)
		{
			if (! wrapper.getElementKey().isParentType())
			{
				throw new FeedbackException(Messages.getString("Error.MUser.2"));
			}
		}
		super.drop(handler, mode, listener, names, wrappers);
	}

	@Override
	public AddFileTransaction newFileTask(Resource resource, DefaultTransactionHandler handler) throws TransactionExecutionException
	{
		// Fails with the same message that drop uses for rejected items.
		throw new TransactionExecutionException(Messages.getString("Error.MUser.2"));
	}
}
