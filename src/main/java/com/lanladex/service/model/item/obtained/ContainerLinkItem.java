/*
 * Item for a linked container element. After the base event handling, each event is passed on to
 * the user item's listeners. Its parent is resolved from the element's subscriber key and link
 * key.
 */
package com.lanladex.service.model.item.obtained;

import app.element2.ElementGroup;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import meta.element.MetaElement;

public class ContainerLinkItem extends ObtainedItem
{

	public ContainerLinkItem(ElementKey key)
	{
		super(key);		
	}
	
	/**
	 * If no user item is available the forwarding step is skipped, but the base handling has
	 * already run by then.
	 */
	public void onLinkEvent(ElementGroup target, EEventType event, Object obj)
	{
		super.onEvent(target, event, obj);
		try
		{
			getUserItem().notifyListeners(event, obj);
		}
		catch (ItemEmptyException e)
		{
			// ignored
		}
	}

	@Override
	public BaseItem getParentItem()
	{
		 return (BaseItem)ItemModel.getInstance().getItemInfoByKeys(((ElementGroup)getElement()).getSubscriber(), ((ElementGroup)getElement()).getLinkKey());		
	}

	@Override
	public void onEvent(MetaElement target, EEventType event, Object obj)
	{
		onLinkEvent((ElementGroup)target, event, obj);		
	}	
}
