/*
 * Queued task moving a job from STARTED to TRANSFERRING; in any other state, for instance after a
 * reset, it does nothing.
 */
package com.lanladex.domain.content.remote.download.job;

import app.job.QueuedTask;

class StartedCallback implements QueuedTask {
	final NodeTransferJob parent;

	StartedCallback(NodeTransferJob parent) {
		this.parent = parent;
	}

	@Override
	public void perform() {
		if (parent.state == NodeTransferState.STARTED) {
			parent.setState(NodeTransferState.TRANSFERRING);
		}
	}
}
