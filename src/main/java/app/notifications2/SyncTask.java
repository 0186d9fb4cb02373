/*
 * Runs a poll of the poller with no key filter.
 */
package app.notifications2;

class SyncTask implements Runnable
{
	final SubscriptionPoller poller;

	SyncTask(SubscriptionPoller that)
	{
		this.poller = that;
	}

	public void run()
	{
		poller.poll(false, null);
	}
}
