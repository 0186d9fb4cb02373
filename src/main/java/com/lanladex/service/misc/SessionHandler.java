/*
 * Contract for a session holder that tracks user accounts, collects owner-key cache entries,
 * exposes a relation listener and can be cleared.
 */
package com.lanladex.service.misc;

import com.lanladex.domain.identity.RelationListener;
import com.lanladex.domain.identity.users.UserAccount;
import com.lanladex.service.model.cache.OwnerKeyChecker;

public interface SessionHandler {
	void clear();
	void setUser(UserAccount user);
	void addCacheEntry(OwnerKeyChecker entry);
	RelationListener getIdentity();
	void removeUser(UserAccount user);
}
