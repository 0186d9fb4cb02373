/*
 * Scheduled job that requests a proxied refresh, which the manager skips if one started too
 * recently.
 */
package com.lanladex.common.addresses;

class RefreshTask implements Runnable
{
	final ServerInfoManager manager;

	RefreshTask( final ServerInfoManager instance)
	{
		this.manager = instance;
	}

	public void run ()
	{
		this.manager.refreshOrQueue( null, true);
	}
}
