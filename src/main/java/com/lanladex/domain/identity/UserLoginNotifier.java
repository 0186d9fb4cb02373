/*
 * Per-login callback holding the account and its group element. UserSession applies it to the live
 * entries of its observer list. accept casts each entry to ExtendedLoginListener before calling
 * onLogin, so an entry of any other type fails with ClassCastException.
 */
package com.lanladex.domain.identity;

import app.element.GroupElement;

import com.lanladex.common.tools.ValueCallback;
import com.lanladex.domain.identity.users.UserAccount;

 class UserLoginNotifier implements ValueCallback 
{
	final UserSession outer;
	
	UserLoginNotifier(UserSession outer1,UserAccount user1,GroupElement userElement1)
	{
		outer=outer1;
		
		this.user=user1;
		this.userElement=userElement1;
	}
	private final UserAccount user;
	private final GroupElement userElement;

	public void notifyUserLoggedIn(ExtendedLoginListener notifier)
	{
		notifier.onLogin(user,userElement);
		
	}
	public void accept(Object p)
	{
		notifyUserLoggedIn((ExtendedLoginListener)p);
	}
	
}
