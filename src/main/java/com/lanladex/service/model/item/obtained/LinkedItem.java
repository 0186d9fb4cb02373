/*
 * Base for group and user items that sit directly under the root item and serve as the parent key
 * for their own children. It supplies defaults that subclasses override, such as no target item,
 * not a friend and not inside any item.
 */
package com.lanladex.service.model.item.obtained;

import app.element.ContainerElement;
import app.element.Element;
import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.util.TransferStats;
import cipher.UserPassword;

public abstract class LinkedItem extends ContainerItem
{		
	public LinkedItem(ElementKey key)
	{
		super(key);
		// Checked only when assertions are enabled.
		assert key.isGroupType() || key.isUserType();
	}	

	@Override
	public RootItem getParentItem()
	{
		return ItemModel.getRootItem();
	}

	public FavoritesItem getTargetItem() throws ItemEmptyException
	{
		throw new NotPossibleException();
	}
		
	@Override
	public UserPassword getLocation()
	{
		return null;
	}

	@Override
	public ElementKey getParentKey()
	{
		return getKey();
	}
	
	public RecycleBinItem getAssociatedItem() throws ItemEmptyException
	{
		// A missing key of type 27 is reported as ItemEmptyException rather than returned as null.
		ElementKey key = ((ContainerElement)getElement()).getAccessList().getKeyOfType((byte) 27);
		if (key == null)
			throw new ItemEmptyException();
		return (RecycleBinItem)ItemModel.getInstance().getItemInfoForElement((Element)getElement(), key);
	}

	public boolean isFriend()
	{
		return false;
	}

	@Override
	public boolean isContainedIn(UserPassword name)
	{
		return false;
	}

	@Override
	public boolean isInside(BaseItem targetItem)
	{
		return false;
	}

	public boolean isOwnContact()
	{
		return false;
	}
	
	/**
	 * Returns null when the stats hold nothing to show.
	 */
	@Override
	public TransferStats getSizeInfo()
	{
		// For example, a count of 0 after a timeout still returns the stats, so the timeout can be
		// shown.
		TransferStats stats = super.getSizeInfo();
		if (stats.getCount() == 0 && ! stats.isTimedOut())
			stats = null;
		return stats;
	}

	public boolean canWrite() throws ItemEmptyException
	{
		// User-type keys are always writable. Group keys need WRITE in the write scope, and
		// reading that scope may throw ItemEmptyException.
		return this.getKey().isUserType() ? true : this.getWriteScope().can(EWriteAccessType.WRITE);
	}

}
