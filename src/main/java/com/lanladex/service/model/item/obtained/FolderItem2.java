/*
 * Folder item over a FolderElement2 that answers visibility, write and scope questions. Visibility
 * comes from the element's public flag and its password keys. Receiving links picks a transaction
 * by write scope, and getLocation walks up through parent folders until one has password keys.
 */
package com.lanladex.service.model.item.obtained;

import app.element.FolderElement2;
import app.transactions.AddLinksTransaction2;
import app.transactions.ReplaceItemsTransaction;
import com.lanladex.application.resources.Messages;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.transactions.helper.DefaultTransactionHandler;
import com.lanladex.service.context.EScope;
import com.lanladex.service.model.ItemEmptyException;
import cipher.UserPassword;

public class FolderItem2 extends ContainerItem {

	public FolderItem2(ElementKey key) {
		super(key);
		assert (key.isOfTypes(ElementTypeGroups.FOLDER_TYPES));
	}

	@Override
	public boolean isPublic() {
		try {
			// the call below may throw ElementException without declaring it
			if (false)
				throw (ElementException) null;
			return ((FolderElement2) getElement()).isPublic();
		} catch (ElementException e) {
			// An element that cannot be read counts as not public.
			return false;
		}
	}

	@Override
	public boolean isContainedIn(UserPassword currentScope) {
		if (currentScope == null)
			return false;

		// A match with the folder's own password keys suffices; otherwise the superclass decides.
		return currentScope.equals(((FolderElement2) getElement()).getContentInfo().getPasswordKeys()) || super.isContainedIn(currentScope);
	}

	@Override
	protected void receiveLinks(DefaultTransactionHandler handler, ProgressListener listener,
			OwnedPayloadRecord[] entries) throws FeedbackException, ItemEmptyException {
		try {
			// the call below may throw ElementException without declaring it
			if (false)
				throw (ElementException) null;
			EWriteAccessScope scope = getWriteScope();
			// Edit rights are checked first, so an editor replaces the folder's items while a
			// holder of only ADD_LINKS rights can merely add; with neither, a feedback error is
			// thrown.
			if (scope.can(EWriteAccessType.EDIT_ELEMENT))
				new ReplaceItemsTransaction(handler, (FolderElement2) getElement(), entries).enlist();
			else if (scope.can(EWriteAccessType.ADD_LINKS))
				new AddLinksTransaction2(handler, (FolderElement2) getElement(), entries).enlist();
			else
				throw new FeedbackException(Messages.getString("Error.MFolder.NoWriteAccess"));
		} catch (ElementException e) {
			throw new ItemEmptyException(e);
		}
	}

	@Override
	public EScope getScope() {
		// Root maps to MY_FILES_FOLDER; otherwise the owning user or group item decides, and
		// anything that is not a friend or a member falls to WORLD_FOLDER.
		if (isRoot()) {
			return EScope.MY_FILES_FOLDER;
		} else {
			LinkedItem userItem = getUserItem();
			if (userItem instanceof UserItem && userItem.isFriend())
				return EScope.FRIENDS_FOLDER;
			else if (userItem instanceof GroupItem && ((GroupItem) userItem).isMember())
				return EScope.GROUPS_FOLDER;
			else return EScope.WORLD_FOLDER;
		}
	}

	@Override
	public UserPassword getLocation() {
		UserPassword location = ((FolderElement2) getElement()).getContentInfo().getPasswordKeys();
		// Without keys of its own the folder borrows its parent's: a subfolder without keys under
		// a folder with keys gets that folder's keys, and the walk ends with null at a parent that
		// is not a FolderItem2.
		if (location == null) {
			return getInheritedAccessor();
		}
		return location;
	}

	public UserPassword getInheritedAccessor() {
		ContainerItem parent = getParentItem();
		if (parent instanceof FolderItem2)
			return ((FolderItem2) parent).getLocation();
		else
			return null;
	}

}
