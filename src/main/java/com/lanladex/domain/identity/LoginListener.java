/*
 * Callbacks for a user's login, with account and group element, and for logout.
 */
package com.lanladex.domain.identity;

import app.element.GroupElement;

import com.lanladex.domain.identity.users.UserAccount;

public interface LoginListener {
	void onLogin(UserAccount user, GroupElement userElement);
	void onLogout(UserAccount user);
}
