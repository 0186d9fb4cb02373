/*
 * Per-logout callback holding the departing account; accept casts each entry of the session's
 * observer list to ExtendedLoginListener and calls onLogout with it.
 */
package com.lanladex.domain.identity;

import com.lanladex.common.tools.ValueCallback;
import com.lanladex.domain.identity.users.UserAccount;

class UserLogoutNotifier implements ValueCallback 
{
	final UserSession outer;
	
	UserLogoutNotifier(UserSession outer1,UserAccount user1)
	{
		outer=outer1;
		
		this.user=user1;
	}
	private final UserAccount user;

	public void notifyUserLoggedOut(ExtendedLoginListener notifier)
	{
		notifier.onLogout(user);
	}
	public void accept(Object p)
	{
		notifyUserLoggedOut((ExtendedLoginListener)p);
	}
}
