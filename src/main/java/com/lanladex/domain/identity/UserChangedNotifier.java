/*
 * Callback that UserSession runs over its observer list after a sync; accept casts each observer
 * to ExtendedLoginListener and hands it the changed account.
 */
package com.lanladex.domain.identity;

import com.lanladex.common.tools.ValueCallback;
import com.lanladex.domain.identity.users.UserAccount;

class UserChangedNotifier implements ValueCallback 
{
	final UserSession outer;
	
	UserChangedNotifier(UserSession outer1,UserAccount user1)
	{
		outer=outer1;
		
		this.user=user1;
	}
	private final UserAccount user;


		public void notifyUserChanged(ExtendedLoginListener notifier)
		{
			notifier.onUserChanged(user);
		}
		public void accept(Object p)
		{
			notifyUserChanged((ExtendedLoginListener)p);
		}
	
}
