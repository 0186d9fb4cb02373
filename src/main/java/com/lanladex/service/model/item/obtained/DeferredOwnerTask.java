/*
 * Runnable that removes the owner's clearance from its parent group: it loads the parent's element
 * as a GroupElement and, if the group is still involved with the owner's key, enlists a
 * ClearanceRemoval for the owner's user-info key and item key. Failures are only logged as
 * warnings.
 */
package com.lanladex.service.model.item.obtained;

import app.element.GroupElement;
import app.relation.ClearanceRemoval;
import app.logging.ErrorReporter;

import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.service.model.ItemEmptyException;

class DeferredOwnerTask implements Runnable {
	final UserItem owner;

	DeferredOwnerTask(UserItem owner) {
		this.owner = owner;
	}

	public void run() {
		try {
			// the call below may throw ElementException without declaring it
			if (false)
				throw (ElementException) null;
			GroupElement grp = (GroupElement) owner.getParentItem().getElement();
			if (grp.isInvolvedWith(owner.getKey()))
				new ClearanceRemoval(grp, owner.getUserInfo().getKey(), owner.getKey()).enlist();
		} catch (ItemEmptyException e1) {
			ErrorReporter.getLogger().warning(ErrorReporter.describeException(null, e1));
		} catch (ElementException e) {
			ErrorReporter.getLogger().warning(ErrorReporter.describeException(null, e));
		}
	}
}
