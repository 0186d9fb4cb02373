/*
 * Retry job that resends the manager's current server request without the interval check.
 */
package com.lanladex.common.addresses;

class RetryRefreshTask implements Runnable
{
	final ServerInfoManager manager;

	RetryRefreshTask(final ServerInfoManager manager)
	{
		this.manager = manager;
	}

	public void run()
	{
		this.manager.startRefresh();
	}
}
