/*
 * Link item for a Group2 element that, after the base event handling, forwards each event to the
 * GroupItem named by the element's group key.
 */
package com.lanladex.service.model.item.obtained;

import app.access2.Group2;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import meta.element.MetaElement;

public class GroupLinkItem extends ObtainedItem
{

	public GroupLinkItem(ElementKey key)
	{
		super(key);		
	}
	
	public void onGroupEvent(Group2 target, EEventType event, Object obj)
	{
		super.onEvent(target, event, obj);
		try
		{
			// Only a GroupItem already held in the element cache is notified; a null lookup or an
			// empty item skips the step.
			GroupItem group = (GroupItem)ItemModel.getElementCache().getItemByKey(((Group2)getElement()).getGroupKey());
			if (group != null)
			{
				group.fireEvent(event);
			}
		}
		catch (ItemEmptyException e)
		{
			// ignored
		}
	}

	@Override
	public BaseItem getParentItem()
	{
		return ItemModel.getRootItem();
	}

	@Override
	public void onEvent(MetaElement target, EEventType event, Object obj)
	{
		onGroupEvent((Group2)target, event, obj);		
	}

}
