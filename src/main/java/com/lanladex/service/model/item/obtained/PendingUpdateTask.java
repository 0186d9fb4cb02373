/*
 * Deferred sync step that reschedules the owner's sync only while the owner's timer still matches
 * this task.
 */
package com.lanladex.service.model.item.obtained;

class PendingUpdateTask implements Runnable
{
	
	final AutoSyncFolder owner;
	PendingUpdateTask(AutoSyncFolder owner)
	{
		this.owner = owner;
	}

	public void run()
	{
		synchronized (owner)
		{
			if (owner.syncTimer != null && owner.syncTimer.matches(this))
			{
				owner.syncTimer = null;
				owner.scheduleSync(false);
			}
		}
	}
}
