/*
 * Queued task that, only for a job still in TRANSFERRING, marks it COMPLETED and then drops its
 * request reference without ending it.
 */
package com.lanladex.domain.content.remote.download.job;

import app.job.QueuedTask;

class CompletedCallback implements QueuedTask {
	final NodeTransferJob parent;

	CompletedCallback(NodeTransferJob parent) {
		this.parent = parent;
	}

	@Override
	public void perform() {
		if (parent.state != NodeTransferState.TRANSFERRING) {
			return;
		}
		parent.setState(NodeTransferState.COMPLETED);
		parent.superCheckIntegrity();
	}
}
