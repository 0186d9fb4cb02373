/*
 * Folder item backed by a FolderElement that shows its children as link wrappers and handles their
 * deletion, while child creation, file tasks, copy, move and drop all throw NotPossibleException.
 * addLinks registers this item as the callback on every wrapper it builds. onEvent turns a
 * deletion payload for a known child into a direct delete task. deleteItems on a root folder first
 * empties each child folder and then hands the child list to the base deletion.
 */
package com.lanladex.service.model.item.obtained;

import com.lanladex.common.tools.TaskAbortedException;
import app.element.FolderElement;
import app.element.FolderEntry;
import app.transactions.AddFileTransaction;
import app.transfer3.TransferListener;
import resource.Resource;
import cipher.UserPassword;
import wrappers.DefaultObtainedLinkWrapper;
import wrappers.ItemWrapper;
import wrappers.ObtainedLinkWrapper;

import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.exception.PatienceOverException;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.transactions.helper.DefaultTransactionHandler;
import com.lanladex.domain.meta.transactions.helper.EDropType;
import com.lanladex.service.context.EScope;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.item.util.EDeleteType;

import java.util.ArrayList;
import java.util.HashSet;

public class FolderItem extends FolderItem2 implements TransferListener
{	
	/**
	 * Record IDs of child records that already have a delete task; the set is created on the first
	 * matching deletion event.
	 */
	private HashSet handledDeletions;
	
	public FolderItem(ElementKey key)
	{
		super(key);
	}
	
	public boolean isRootFolder()
	{
		return ((FolderElement)getElement()).isRoot();		
	}


	@Override
	public FolderItem createChild(String name)
	{
		throw new NotPossibleException();
	}

	@Override
	public boolean isLocked()
	{
		return false;
	}

	@Override
	public boolean isContainedIn(UserPassword name)
	{
		return false;
	}	

	/**
	 * Appends one wrapper per child entry to the given list and returns that same list, so with no
	 * children the list comes back unchanged. Each entry becomes a domain element built from this
	 * item's parent key and the folder's own parent key.
	 */
	@Override
	public ArrayList addLinks(ArrayList list)
	{
		FolderEntry[] children = ((FolderElement)getElement()).getChildren();

		if (children != null)
		{
			ElementKey parent = ((FolderElement)getElement()).getParentKey();
			for (FolderEntry entry : children)
			{
				ObtainedLinkWrapper wrapper = new DefaultObtainedLinkWrapper(this, entry.toDomainElement(getParentKey(), parent));
				wrapper.addCallback(this);
				list.add(wrapper);
			}
		}
		return list;
	}

	/**
	 * Acts only on ElementDeletedException payloads whose key names a child record of this folder;
	 * other events and unknown keys do nothing.
	 */
	public void onEvent(ObtainedItem target, EEventType event, Object obj)
	{
		if (obj instanceof ElementDeletedException)
		{
			try	
			{
				FolderElement folder = (FolderElement)getElement();
				OwnedPayloadRecord record = folder.getChildElement(((ElementDeletedException)obj).getKey());
				if (record != null)
				{					
					if (handledDeletions == null)
						handledDeletions = new HashSet();
					// each deleted child is handled only once
					if (handledDeletions.add(record.getRecordId()))
					{
						super.createDeleteTask(new ElementKey[0], new OwnedPayloadRecord[] {record}, EDeleteType.DIRECT, ClockSync.getTimeMillis());
					}
				}
				
			}
			catch (ItemEmptyException e)
			{
				// ignored
			}			
		}
	}

	@Override
	public void deleteItems(ProgressListener listener, EDeleteType type, long timestamp, ItemWrapper... children) throws PatienceOverException, TransactionExecutionException, ItemEmptyException, InterruptedException, TaskAbortedException
	{
		assert type == EDeleteType.DIRECT; // Assumption

		// For a root folder each child must hold a FolderItem. Its own children are deleted first,
		// one level down, and then the base call deletes the child folders themselves. In that
		// inner call a non-root child goes straight to the base deletion, so the recursion stops
		// there.
		if (isRootFolder())
		{
			for (ItemWrapper wrapper: children)				
			{
				FolderItem folder = (FolderItem)wrapper.getItem();
				// The container is fetched before the child list is read, and a failure here stops
				// the whole deletion with its exception.
				folder.getLoggedInContainer(0);
				ArrayList list = folder.getChildren(true);
				folder.deleteItems(listener, type, timestamp, (ItemWrapper[])list.toArray(new ItemWrapper[list.size()]));
			}
		}
		super.deleteItems(listener, type, timestamp, children);
	}

	@Override
	public EScope getScope()
	{
		return EScope.MY_FILES_FOLDER;
	}

	@Override
	public AddFileTransaction newFileTask(Resource resource, DefaultTransactionHandler handler)
	{
		throw new NotPossibleException();
	}

	@Override
	protected void copyItems(DefaultTransactionHandler handler, ProgressListener listener, FileName[] names, ItemWrapper... wrappers)
	{
		throw new NotPossibleException();
	}

	@Override
	protected void moveItems(DefaultTransactionHandler handler, ProgressListener listener, FileName[] names, ItemWrapper... wrappers)
	{
		throw new NotPossibleException();
	}

	@Override
	public void drop(DefaultTransactionHandler handler, final EDropType mode, ProgressListener listener, final FileName[] names, ItemWrapper[] wrappers)
	{
		throw new NotPossibleException();
	}

	
}
