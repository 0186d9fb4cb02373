package pool;

import app.job.AbstractJob2;
import app.transfer.FileContent;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.domain.content.filecontent.exception.NoMoreConcurrentDownloadsAllowed;
import com.lanladex.domain.content.remote.download.job.FileDownloadJob;
import com.lanladex.domain.content.remote.queue.EReasonNotRunning;
import com.lanladex.domain.content.remote.queue.JobQueue;
import com.lanladex.domain.content.remote.queue.JobWorker;
import com.lanladex.domain.content.remote.queue.QueuedJob;

import java.util.ArrayList;

/**
 * Runs the download jobs of large files: one queue, served by as many workers as downloads may run
 * at once.
 */
public class TransferPool {
	/** Downloads that may wait in the queue for each worker. */
	private static final int QUEUED_PER_WORKER = 16;

	private final JobQueue queue = new JobQueue();
	private final JobWorker[] workers;

	/**
	 * @param maxDownloads the number of downloads that run at once
	 */
	public TransferPool(int maxDownloads) {
		workers = new JobWorker[Math.max(1, maxDownloads)];
		for (int i = 0; i < workers.length; i++) {
			workers[i] = new JobWorker(queue, "Download Worker " + (i + 1));
		}
	}

	/**
	 * Returns the running download of the content, given the key to fetch for, or queues a new
	 * one.
	 * 
	 * @param current the content's download job so far, or null
	 * @param length the first block missing in the window to fetch (FileContent.openJob opens no
	 *        job when none is)
	 * @param preferred a job to run in place of a new one, or null
	 * @throws NoMoreConcurrentDownloadsAllowed if the queue is full
	 */
	public synchronized FileDownloadJob openDownload(FileContent content, FileDownloadJob current, KeyKey key,
			int length, FileDownloadJob preferred) throws NoMoreConcurrentDownloadsAllowed {
		if (current != null && !current.hasEnded()) {
			current.addKey(key);
			queue.wake();
			return current;
		}
		if (preferred != null && !preferred.hasEnded()) {
			preferred.addKey(key);
			queue.enqueue(preferred);
			return preferred;
		}
		if (queue.size() >= workers.length * QUEUED_PER_WORKER) {
			throw new NoMoreConcurrentDownloadsAllowed();
		}
		FileDownloadJob job = new FileDownloadJob(content, MonotonicClock.elapsedMillis(), false, key);
		queue.enqueue(job);
		return job;
	}

	/** The download a worker runs now, or null. */
	public AbstractJob2 getCurrentDownload() {
		for (JobWorker worker : workers) {
			QueuedJob job = worker.getCurrentJob();
			if (job != null) {
				return (AbstractJob2) job;
			}
		}
		return null;
	}

	/** The downloads waiting in the queue. */
	public ArrayList<AbstractJob2> getPendingJobs() {
		return new ArrayList<AbstractJob2>(queue.getJobs());
	}

	public JobQueue getQueue() {
		return queue;
	}

	public void cancelForOffline() {
		queue.stopAll(EReasonNotRunning.FORCED_BECAUSE_OFFLINE);
	}

	public void shutDown() {
		for (JobWorker worker : workers) {
			worker.shutdown();
		}
	}

	public String toString() {
		StringBuilder s = new StringBuilder("TransferPool, queue ").append(queue);
		for (JobWorker worker : workers) {
			s.append('\n').append(worker);
		}
		return s.toString();
	}
}
