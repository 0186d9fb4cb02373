/*
 * Queued task that aborts a running server transfer: only while it is transferring, it returns it
 * to MAYBE_ONLINE with a 12-second retry delay, counts an incomplete request and runs the
 * inherited reset.
 */
package com.lanladex.domain.content.remote.download.job;

import app.job.QueuedTask;

import com.lanladex.common.tools.MonotonicClock;

class MaybeOnlineAction implements QueuedTask {
	final ServerTransfer owner;
	MaybeOnlineAction(ServerTransfer owner) {
		this.owner = owner;
	}
	public void perform() {
		if (owner.transferState == ServerTransferState.TRANSFERRING) {
			owner.transferState = ServerTransferState.MAYBE_ONLINE;
			owner.retryAfter = MonotonicClock.elapsedMillis() + 12000L;
			owner.stateListener.onRequestDone(false);		
			owner.baseReset();
			owner.notifyStateChanged();
		}
	}
}
