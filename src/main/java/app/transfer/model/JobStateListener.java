package app.transfer.model;

import app.job.AbstractJob2;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.domain.content.remote.queue.EJobState;

/**
 * Told of the state changes and the progress of a job it was added to with addCallback.
 */
public interface JobStateListener {

	/**
	 * @param reason the error the job ended with, or null
	 */
	void onJobStateChanged(AbstractJob2 job, EJobState newState, FeedbackException reason);

	/**
	 * @param delta the progress made since the last report
	 * @param progress the progress now, in percent
	 */
	void onJobProgress(AbstractJob2 job, int delta, int progress);
}
