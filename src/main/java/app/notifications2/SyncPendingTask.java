/*
 * Takes the poller's dirty keys under its lock, clearing them there, then polls with only that set
 * of keys.
 */
package app.notifications2;

import java.util.HashSet;

class SyncPendingTask implements Runnable
{
	final SubscriptionPoller poller;

	SyncPendingTask(SubscriptionPoller poller)
	{
		this.poller = poller;
	}

	public void run()
	{
		HashSet keys = null;
		synchronized (poller) {
		    keys = poller.dirtyKeys;
		    poller.dirtyKeys = null;
			}
		poller.poll(false, keys);
	}
}
