/*
 * Item whose element is a Comment; its parent is the item the comment refers to, loaded by
 * subscriber and link key.
 */
package com.lanladex.service.model.item.obtained;

import app.element2.Comment;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.service.model.ItemModel;

public class KeyedItem extends ObtainedItem {

	public KeyedItem(ElementKey key) {
		super(key);
	}

	@Override
	public BaseItem getParentItem() {
		Comment comment = (Comment) getElement();
		return (BaseItem) ItemModel.getInstance().loadItemInfo(comment.getSubscriber(), comment.getLinkKey());
	}

}
