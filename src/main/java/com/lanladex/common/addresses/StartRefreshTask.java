/*
 * Delayed job that resends the manager's pending server request after an I/O failure.
 */
package com.lanladex.common.addresses;

class StartRefreshTask implements Runnable
{
	final ServerInfoManager manager;

	StartRefreshTask(final ServerInfoManager manager)
	{
		this.manager = manager;
	}

	public void run()
	{
		this.manager.startRefresh();
	}
}
