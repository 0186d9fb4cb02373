/*
 * Status page that names the user shown by the root item, or shows a fixed message when the lookup
 * fails with ItemEmptyException.
 */
package com.lanladex.service.misc;

import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.obtained.UserItem;

import status.page.HtmlPage;

public class UserInfoItem extends HtmlPage {
	public UserInfoItem() {
		super("User Info");
	}

	@Override
	public String getContent() {
		try {
			// getCurrentUserInfo may throw ItemEmptyException without declaring it
			if (false)
				throw (ItemEmptyException) null;
			// Goes through ItemModel's root item to its user item.
			UserItem user = ItemModel.getCurrentUserInfo();
			return "User: " + user.getDisplayName();
		} catch (ItemEmptyException e) {
			return "No user is logged in.";
		}
	}
}
