/*
 * Runs on the job's queue after a worker aborts and removes it from the worker list; only a worker
 * still listed counts as a consecutive failure and, for a replace worker, frees a reserved slot,
 * so workers cleared by UploadQueue.abort change no counter.
 */
package upload.worker;

import app.job.QueuedTask;

/**
 * A task to remove a worker after it has aborted.
 */
class WorkerAbortTask implements QueuedTask {
    private final boolean reserved;
    final UploadQueue queue;
    private final UploadWorker worker;

    WorkerAbortTask(UploadQueue queue, UploadWorker worker, boolean reserved) {
        this.queue = queue;
        this.worker = worker;
        this.reserved = reserved;
    }

    public void perform() {
        boolean removed;
        synchronized (queue.workers) {
            removed = queue.workers.remove(worker);
        }
        if (removed) {
            queue.consecutiveFailures++;
            if (reserved) {
                queue.reservedCount--;
            }
        }
    }
}
