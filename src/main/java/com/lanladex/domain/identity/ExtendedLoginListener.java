/*
 * Adds user-change and ready callbacks to LoginListener; the session's notifiers cast their
 * observers to this type.
 */
package com.lanladex.domain.identity;

import com.lanladex.domain.identity.users.UserAccount;

public interface ExtendedLoginListener extends LoginListener {
	void onUserChanged(UserAccount user);
	void onReady();
}
