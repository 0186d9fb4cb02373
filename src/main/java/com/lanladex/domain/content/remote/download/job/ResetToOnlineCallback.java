/*
 * Queued task that returns an active job to MAYBE_ONLINE, dropping its request, and in any state
 * pushes its next start 999 days away, worked out in long because 86400000 ms a day times 999
 * exceeds the int range.
 */
package com.lanladex.domain.content.remote.download.job;

import app.job.QueuedTask;
import com.lanladex.common.tools.MonotonicClock;

class ResetToOnlineCallback implements QueuedTask {
	final NodeTransferJob parent;

	ResetToOnlineCallback(NodeTransferJob parent) {
		this.parent = parent;
	}

	@Override
	public void perform() {
		if (parent.state == NodeTransferState.REQUEST_SENT || parent.state == NodeTransferState.STARTED || parent.state == NodeTransferState.TRANSFERRING) {
			parent.superReset();
			parent.setState(NodeTransferState.MAYBE_ONLINE);
		}
		// do not check again for 999 days
		parent.nextCheckTime = (MonotonicClock.elapsedMillis() + 1000 * 60 * 60 * 24 * 999L);
	}
}
