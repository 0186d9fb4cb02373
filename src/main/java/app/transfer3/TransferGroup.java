/*
 * Follows the jobs the transfer service holds for one item, tracking a current download and a
 * current upload and turning their state and progress callbacks into TRANSFER_STATE events on the
 * item's notifier. create returns null when the service has no job group for the item; otherwise
 * each job already in the group gets this as callback, and refresh registers later ones. toString
 * turns the current jobs into a short status text.
 */
package app.transfer3;

import app.job.AbstractJob2;
import app.transfer.model.JobGroup;
import app.transfer.model.JobStateListener;
import services.ServiceLocator;

import com.lanladex.common.exception.FeedbackException;
import com.lanladex.domain.content.remote.queue.EJobState;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.service.model.item.obtained.BaseItem;

/*
 * Tracks the upload and download jobs running for a single item.
 */
public class TransferGroup implements JobStateListener {

	private JobGroup	transfers;
	private AbstractJob2	uploadJob;
	private AbstractJob2	downloadJob;
	private BaseItem	item;

	private TransferGroup(final BaseItem item, final JobGroup transfers) {
		super();
		this.item = item;
		this.transfers = transfers;
		for (final AbstractJob2 transfer : transfers.getJobs()) {
			transfer.addCallback(this);
		}
	}

	public void refresh(final JobGroup transfers, final AbstractJob2 transfer) {
		this.transfers = transfers;
		transfer.addCallback(this);
	}

	public static TransferGroup create(final BaseItem item) {
		final JobGroup transfers = ServiceLocator.getTransferService().getNode(item.getKey());

		return transfers == null ? null : new TransferGroup(item, transfers);
	}

	public boolean hasUploadJob() {
		return uploadJob == null ? false : true;
	}

	@Override
	public void onJobStateChanged(final AbstractJob2 transfer, final EJobState state, final FeedbackException e) {
		// Jobs whose canStart is true are tracked as downloads, all others as uploads.
		if (transfer.canStart()) {
			downloadJob = pickActiveJob(downloadJob, transfer, state);
		} else {
			uploadJob = pickActiveJob(uploadJob, transfer, state);
		}

		item.getNotifier().onEvent(item, EEventType.TRANSFER_STATE, e);
	}

	private AbstractJob2 pickActiveJob(final AbstractJob2 job, final AbstractJob2 transfer, final EJobState state) {
		final boolean newState = !(state.hasEnded() || transfer.getStatus().isHidden());

		// A live job takes the slot only if it is empty, already holds that job, or holds one that
		// is not running, so a running upload keeps its slot when a second upload starts; an ended
		// or hidden job frees the slot it holds.
		if (newState && (job == null || job == transfer || !job.getStatus().isRunning())) {
			// select the new job
			return transfer;
		} else if (job == transfer) {
			// deselect the ended or hidden job
			return null;
		}

		return job;
	}

	@Override
	public void onJobProgress(final AbstractJob2 transfer, final int complete, final int available) {
		// Progress of jobs outside the two slots raises no event.
		if (transfer == uploadJob || transfer == downloadJob) {
			item.getNotifier().onEvent(item, EEventType.TRANSFER_STATE, null);
		}
	}

	private EJobState getState() {
		if (downloadJob != null) {
			return downloadJob.getStatus().getState();
		} else if (uploadJob != null) {
			return uploadJob.getStatus().getState();
		} else {
			return null;
		}
	}

	@Override
	public String toString() {
		// One job or no group gives a state word, with download state ahead of upload; several
		// jobs give a count such as "3 Transfers".
		if (transfers == null || transfers.size() == 1) {
			final EJobState state = getState();

			if (state == null) {
				return null;
			}

			switch (state) {
				case RUNNING:
					return downloadJob == null ? "Uploading" : "Downloading";
				case RESTING:
					return "Waiting";
				case FAILED:
					return "Failed";
				case FINISHED:
					return "Finished";

				default:
					return "hm..";
			}

		} else {
			return transfers.size() + " Transfers";
		}
	}
}
