/*
 * Queues upload jobs for a single JobWorker that runs them from its own JobQueue. Incoming upload
 * batches go to the scheduler as UploadTask runs, which read the package-visible disk cache.
 */
package app.upload2;

import app.protocol.messages3.UploadsMessage;
import app.scheduling.Scheduler;
import app.job.AbstractJob2;
import app.upload.UploadJob;
import cache2.DiskCache;

import com.lanladex.domain.content.remote.queue.EReasonNotRunning;
import com.lanladex.domain.content.remote.queue.JobQueue;
import com.lanladex.domain.content.remote.queue.JobWorker;

import java.util.ArrayList;

public class UploadManager {

	final DiskCache	localStore;

	private final JobQueue					pendingQueue;
	private final JobWorker					runner;

	public UploadManager(DiskCache localStore) {
		this.localStore = localStore;
		pendingQueue = new JobQueue();
		runner = new JobWorker(pendingQueue, "Upload Worker");
	}

	public void submitBatch(UploadsMessage batch) {
		if (batch == null)
			return;
		Scheduler.runPatient(new UploadTask(this, batch));
	}

	public void shutDown() {
		runner.shutdown();
	}

	public void addItem(UploadJob item) {
		pendingQueue.enqueue(item);
	}

	/** The uploads waiting in the queue. */
	public ArrayList<AbstractJob2> getPendingJobs() {
		return new ArrayList<AbstractJob2>(pendingQueue.getJobs());
	}

	/**
	 * Returns the job the worker is running without removing anything; the cast relies on addItem
	 * being the only enqueue here.
	 */
	public UploadJob takeItem() {
		return(UploadJob) runner.getCurrentJob();
	}

	public void cancelForOffline() {
		pendingQueue.stopAll(EReasonNotRunning.FORCED_BECAUSE_OFFLINE);
	}

	public boolean hasCapacity() {
		// Advisory only, since addItem does not check it: 99 queued jobs gives true, 100 gives
		// false.
		return pendingQueue.size() < 100;
	}

	public void wake() {
		pendingQueue.wake();
	}

	public boolean isBusy() {
		return runner.getCurrentJob() != null || runner.isPaused();
	}

}
