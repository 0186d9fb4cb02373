/*
 * Reacts to deletion notices by clearing state that other services hold for the deleted key, with
 * the steps chosen by the key's element type. The method is synchronized, so only one deletion
 * notice is handled at a time. Types not listed are ignored. A NotLoggedInException from any call
 * ends the handling silently, possibly after only some of that type's steps have run.
 */
package com.lanladex.domain.meta.storage;

import services.ServiceLocator;

import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.storage.database.stamp.DeleteListener;

public class ElementRemover implements ElementTypeGroups, DeleteListener {
	public synchronized void notifyDeleted(KeyKey key) {
		try {
			// the calls below throw NotLoggedInException without declaring it
			if (false) {
				// Java rejects a catch of a checked exception that the try block cannot throw, so
				// this dead throw is what lets the catch below compile.
				throw (NotLoggedInException) null;
			}
			switch (key.getElementType()) {
			// Only this type also detaches the user, between resetting share state and dropping
			// the stamp index entry.
			case 11:
				ServiceLocator.getShareManager().resetElement(key.elem);
				ServiceLocator.getIdentityManager().detachUser(key.elem);
				ServiceLocator.getStampStore().getIndex().remove(key.elem);
				break;
			case 12:
			case 13:
				ServiceLocator.getShareManager().resetElement(key.elem);
				ServiceLocator.getStampStore().getIndex().remove(key
						.elem);
				break;

			// These types only ask the content service to refresh the element.
			case 15:
			case 16:
			case 17:
				ServiceLocator.getContentService().refreshElement(key.elem);
				break;
                case 18:
                    // The key is removed from the notification cache before the content refresh
                    // runs.
                    ServiceLocator.getNotificationService().getCache().removeKey(key.elem, true);
                    ServiceLocator.getContentService().refreshElement(key.elem);
                    break;
			default:
				break;
			}
		} catch (NotLoggedInException e) {
			// ignored when not logged in
		}
	}

}
