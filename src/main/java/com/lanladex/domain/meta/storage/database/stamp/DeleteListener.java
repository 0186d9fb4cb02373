/*
 * Receives the owner-and-element KeyKey whenever StampIndex or StampStore reports a deleted
 * element.
 */
package com.lanladex.domain.meta.storage.database.stamp;

import com.lanladex.common.domain.KeyKey;

public interface DeleteListener {

	void notifyDeleted(KeyKey object);
}
