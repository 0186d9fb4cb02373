/*
 * Queued seek that turns on reactive priority and moves the handler's priority to the given
 * fragment index; it needs the job's transfer handler to be set.
 */
package com.lanladex.domain.content.remote.download.job;

import app.job.QueuedTask;

class ResumeSeekAction implements QueuedTask {
	final FileDownloadJob downloadJob;
	private final int fragmentIndex;
	ResumeSeekAction(FileDownloadJob downloadJob, int fragIndex) {
		this.downloadJob = downloadJob;
		fragmentIndex = fragIndex;
	}

	public void perform() {
		downloadJob.getStatus().enableReactive();
		downloadJob.transferHandler.updatePriority(fragmentIndex);
	}
}
