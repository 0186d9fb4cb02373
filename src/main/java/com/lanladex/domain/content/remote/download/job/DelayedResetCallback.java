/*
 * Queued task that returns an active job to MAYBE_ONLINE, dropping its request, and in every case
 * sets when the job may next start.
 */
package com.lanladex.domain.content.remote.download.job;

import app.job.QueuedTask;
import com.lanladex.common.tools.MonotonicClock;

class DelayedResetCallback implements QueuedTask {
	final NodeTransferJob parent;
	private final long delay;

	DelayedResetCallback(NodeTransferJob parent, long nextRun) {
		this.parent = parent;
		this.delay = nextRun;
	}

	@Override
	public void perform() {
		if (parent.state == NodeTransferState.REQUEST_SENT || parent.state == NodeTransferState.STARTED || parent.state == NodeTransferState.TRANSFERRING) {
			parent.superReset();
			parent.setState(NodeTransferState.MAYBE_ONLINE);
		}
		// A delay of 30000 at elapsed 1000 gives 31000; with Long.MAX_VALUE and a positive elapsed
		// time the sum wraps negative, so max keeps Long.MAX_VALUE.
		parent.nextCheckTime = Math.max(delay, MonotonicClock.elapsedMillis() + delay);
	}
}
