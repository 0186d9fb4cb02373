/*
 * Runs the upload of one job's fragments by keeping a list of UploadWorker transfers to a storage
 * connection. Callers check canAcceptWork and call enqueue, which drops fragments whose location
 * was already seen and otherwise starts a worker at once. Workers report back through onCompleted
 * and onAborted, which queue a WorkerCompleteTask or WorkerAbortTask on the job; those tasks
 * remove the worker and update the shared counters. The workers list is the lock for adding,
 * removing and aborting workers, and consecutiveFailures drives throwIfStopped.
 */
package upload.worker;

import app.logging.ErrorReporter;
import app.storage.StorageNodeConnection;
import app.upload.UploadJob;

import chunk.SignedChunk;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.NodeId;
import com.lanladex.common.exception.NotConnectedToNetworkException;
import com.lanladex.common.tools.CommonUtils;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.domain.content.remote.queue.EJobState;
import com.lanladex.domain.content.remote.queue.EReasonNotRunning;
import com.lanladex.domain.content.remote.queue.JobStoppedException;
import com.lanladex.domain.content.remote.upload.production.ProducedFragment;

import config.LocalTestConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import preferences.Settings;

public class UploadQueue {

    UploadJob job;

    ArrayList workers;
    private long retryDeadline;
    int successCount;
    int failedCount;
    /**
     * Raised by each aborted worker that is removed and by a failed worker start, reset to zero by
     * each completed removal; above 10 throwIfStopped stops the job.
     */
    int consecutiveFailures;

    private int completedCount;
    private int abortedCount;
    int reservedCount;
    private SignedChunk context;
    private StorageNodeConnection storageConnection;
    /**
     * Seeded from job.collectHashes(), so those locations count as already seen before the first
     * enqueue.
     */
    private HashSet enqueuedKeys;
    int rejectedCount;

    public UploadQueue(StorageNodeConnection storageConnection, UploadJob job) {
        this.storageConnection = storageConnection;
        this.job = job;
        context = (SignedChunk) this.job.getReference();
        workers = new ArrayList();
        enqueuedKeys = job.collectHashes();
        reservedCount = 0;
        retryDeadline = 0L;
        consecutiveFailures = 0;
        successCount = 0;
        failedCount = 0;
    }

    public StorageNodeConnection getStorageConnection() {
        return storageConnection;
    }

    public boolean isIdle() {
        return workers.isEmpty();
    }

    public void checkDeadline() {
        long now = MonotonicClock.elapsedMillis();
        // The first call opens a 10 second window; calls inside it only switch off retries, so
        // each worker's next error ends it instead of restarting, and the first call after it
        // aborts every worker.
        if (retryDeadline == 0L) {
            retryDeadline = now + 10000L;
        }
        if (now > retryDeadline) {
            abort();
        } else {
            synchronized (workers) {
                Iterator iter = workers.iterator();
                while (iter.hasNext()) {
                    UploadWorker worker = (UploadWorker) iter.next();
                    worker.disableRetries();
                }
            }
        }
    }

    public void abort() {
        synchronized (workers) {
            Iterator iter = workers.iterator();
            while (iter.hasNext()) {
                UploadWorker worker = (UploadWorker) iter.next();
                worker.abort();
            }
            workers.clear();
        }
    }

    /**
     * The list change is left to WorkerAbortTask, run later through the job's queue.
     */
    public void onAborted(UploadWorker worker, boolean replace) {
        abortedCount++;
        ErrorReporter.getLogger().fine("Worker aborted: " + worker);
        this.job.enqueue(new WorkerAbortTask(this, worker, replace));
    }

    public void onCompleted(UploadWorker worker, boolean replace, NodeId node) {
        assert null != worker;
        // A plain worker must name the node that stored the fragment; a replace worker passes
        // null.
        assert !(null == node && !replace);
        completedCount++;
        ErrorReporter.getLogger().fine("Worker completed: " + worker);
        this.job.enqueue(new WorkerCompleteTask(this, worker, replace, node));
    }

    public void enqueue(ProducedFragment element, boolean replace) {
        try {
            // With replace on and the local test config enabled the duplicate check is skipped and
            // the location is not recorded; otherwise a location already in the set is counted as
            // rejected and its fragment disposed, so enqueueing one location twice starts one
            // worker.
            if ((!replace || !LocalTestConfig.isEnabled()) && !enqueuedKeys.add(element.getLocation())) {
                rejectedCount++;
                element.dispose();
                return;
            }
            try {
                // Starting a worker may throw this without declaring it.
                if (false) {
                    throw (NotConnectedToNetworkException) null;
                }
                Iterator iter = workers.iterator();
                while (iter.hasNext()) {
                    UploadWorker worker = (UploadWorker) iter.next();
                    assert !(worker.getElement().getIndex() == element.getIndex() && replace == worker.isReplace());
                }
                // The worker starts its transfer in its constructor, so a
                // NotConnectedToNetworkException from that start reaches the catch below before
                // the worker is listed.
                UploadWorker worker = new UploadWorker(element, this, replace);
                if (replace) {
                    reservedCount++;
                }
                synchronized (workers) {
                    workers.add(worker);
                }
            } catch (NotConnectedToNetworkException e) {
                consecutiveFailures++;
                throw e;
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public HashKey getHashKey() {
        return context.getHashKey();
    }

    public int getWorkerCount() {
        return workers.size();
    }

    /**
     * Checks if a new UploadWorker can be created within limits
     * @return true if a new worker may be created.
     */
    public boolean hasFreeSlot() {
        return workers.size() < getMaxWorkers();
    }
    private int getMaxWorkers() {
        // Maximum number of concurrent upload workers.
        int uploadCacheSpace = Settings.getInstance().getPreferences().getStorage().getUploadCache().getCapacity();
        int fragmentSize = context.getContent().getFragSize();
        // Integer division; e.g. fragment size 1,000,000 and cache capacity 2,000,000 give
        // min(100, 40) = 40 and 7 * 2,000,000 / 1,000,000 = 14, so 14 workers; the result is never
        // below 2, and a fragment size of zero throws ArithmeticException.
        return (int) Math.max(2L, Math.min(Math.min(100000000 / fragmentSize, 40),
                                    7L * uploadCacheSpace / fragmentSize));
    }

    public boolean hasTooManyFailures() {
        return consecutiveFailures > 10;
    }

    public boolean canAcceptWork() {
        if (0 == getWorkerCount()) {
            // Always accept work when no worker is running.
            return true;
        } else {
            if (hasFreeSlot()) {
                if (isBandwidthAvailable()) {
                    return true;
                }
            }
            return false;
        }
    }
    private boolean isBandwidthAvailable() {
        // Needs free memory for three fragments, e.g. 3,000,000 for a fragment size of 1,000,000.
        return CommonUtils.hasFreeMemory(3 * context.getContent().getFragSize());
    }

    public void throwIfStopped() throws JobStoppedException {
        if (hasTooManyFailures()) {
            // When failures outnumber rejected duplicates, or the job is a server job, the job
            // ends as FAILED if the upload helper reports enough with no delay and as RESTING
            // otherwise; when rejections are at least as many as failures it ends as FINISHED.
            if ((rejectedCount < consecutiveFailures) || job.isServer()) {
                if (job.getUploadHelper().hasEnoughWithDelay(0)) {
                    throw new JobStoppedException(EJobState.FAILED, EReasonNotRunning.FORCED_BECAUSE_OFFLINE);
                }
                throw new JobStoppedException(EJobState.RESTING, EReasonNotRunning.FORCED_BECAUSE_OFFLINE);
            } else {
                throw new JobStoppedException(EJobState.FINISHED, EReasonNotRunning.FORCED_BECAUSE_OFFLINE);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
