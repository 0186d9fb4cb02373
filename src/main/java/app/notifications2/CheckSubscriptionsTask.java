/*
 * Polls the poller with no key filter, but only when its batch exists and has pending changes.
 */
package app.notifications2;

class CheckSubscriptionsTask implements Runnable {
	final SubscriptionPoller poller;

	CheckSubscriptionsTask(SubscriptionPoller that)
	{
		this.poller = that;
	}
	
	public void run() {
		SubscriptionManager batch = poller.batch;
		if (batch != null && batch.hasPending())
			poller.poll(false, null);
	}
}
