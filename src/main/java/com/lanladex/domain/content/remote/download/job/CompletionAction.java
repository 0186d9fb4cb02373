/*
 * Queued task that finishes a server transfer: only while it is still transferring, it marks it
 * completed, updates the shared counts, runs the inherited integrity check and notifies listeners.
 */
package com.lanladex.domain.content.remote.download.job;

import app.job.QueuedTask;

class CompletionAction implements QueuedTask {
	final ServerTransfer owner;
	CompletionAction(ServerTransfer owner) {
		this.owner = owner;
	}
	public void perform() {
		if (owner.transferState == ServerTransferState.TRANSFERRING) {
			owner.transferState = ServerTransferState.COMPLETED;
			owner.stateListener.completeServerFragment();
			owner.baseCheckIntegrity();
			owner.notifyStateChanged();			
		}
	}
}
