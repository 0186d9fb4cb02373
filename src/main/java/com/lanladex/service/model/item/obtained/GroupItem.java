/*
 * Item for a group element whose parent is always the root item. It resolves its favorites target
 * from the group's access list and picks how incoming links are written from the current write
 * scope. Its scope depends on whether the root item lists the group.
 */
package com.lanladex.service.model.item.obtained;

import app.element.FolderElement2;
import app.access2.GroupElement;
import app.transactions.AddLinksTransaction2;
import app.transactions.ReplaceItemsTransaction;
import com.lanladex.application.resources.Messages;
import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.transactions.helper.DefaultTransactionHandler;
import com.lanladex.service.context.EScope;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;

public class GroupItem extends LinkedItem
{
	private boolean pendingChange = false;
	

	public GroupItem(ElementKey key)
	{
		super(key);
	}

	/**
	 * Notifies listeners with a null payload; GroupLinkItem calls this to pass group events on.
	 */
	public void fireEvent(EEventType event)
	{
		notifyListeners(event, null);
	}

	@Override
	public RootItem getParentItem()
	{
		return ItemModel.getRootItem();
	}	

	@Override
	public FavoritesItem getTargetItem()
	{
		GroupElement group = (GroupElement)this.getElement();
		// The access-list key of type 16 is resolved against this group element.
		ElementKey key = group.getAccessList().getKeyOfType((byte) 16);
		return (FavoritesItem)ItemModel.getInstance().getItemInfoForElement(group, key);
	}

	@Override
	protected void receiveLinks(final DefaultTransactionHandler handler, ProgressListener listener, final OwnedPayloadRecord[] links) throws FeedbackException, ItemEmptyException
	{
		try
		{
			// the call below may throw ElementException without declaring it
			if (false)
				throw (ElementException) null;
			// Edit access is checked first, so a scope that allows both replaces the items rather
			// than adding links. With neither right, a FeedbackException is raised before any
			// transaction is enlisted.
			EWriteAccessScope scope = this.getWriteScope();
			if (scope.can(EWriteAccessType.EDIT_ELEMENT))
				new ReplaceItemsTransaction(handler, (FolderElement2)getElement(), links).enlist();
			else if (scope.can(EWriteAccessType.ADD_LINKS))
				new AddLinksTransaction2(handler, (FolderElement2)getElement(), links).enlist();
			else
				throw new FeedbackException(Messages.getString("Error.MGroup.NoWriteAccess"));
		}
		catch (ElementException e)
		{
			throw new ItemEmptyException(e);
		}
	}
	
	
	public boolean isMember()
	{
		return ItemModel.getRootItem().hasElement(getKey());		
	}

	public boolean isShared()
	{
		return ((GroupElement)getElement()).isPublicForAll();
	}	
	
	/**
	 * When no one is logged in, RootItem.hasElement returns false, so the scope is WORLD_GROUP.
	 */
	@Override
	public EScope getScope()
	{
		return isMember() ? EScope.GROUPS_GROUP : EScope.WORLD_GROUP;
	}
		
	
	
}
