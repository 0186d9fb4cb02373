/*
 * Periodic job that requests a proxied refresh, subject to the manager's interval and in-flight
 * checks.
 */
package com.lanladex.common.addresses;

class ScheduledRefreshTask implements Runnable
{
	final ServerInfoManager manager;

	ScheduledRefreshTask( final ServerInfoManager manager)
	{
		this.manager = manager;
	}

	public void run()
	{
		this.manager.refreshOrQueue( null, true);
	}
}
