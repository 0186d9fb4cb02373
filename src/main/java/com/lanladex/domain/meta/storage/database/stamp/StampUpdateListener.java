/*
 * Notified when StampStore sets a single stamp, with deletions using Integer.MAX_VALUE, or stores
 * a list of element stamps for an owner.
 */
package com.lanladex.domain.meta.storage.database.stamp;

import com.lanladex.common.domain.ElementKey;

public interface StampUpdateListener {

	void onStampSet(ElementKey elem, ElementKey table, int i, boolean complete);

	void onStampsUpdated(ElementKey user, ElementStampTupel[] list, boolean complete);

}
