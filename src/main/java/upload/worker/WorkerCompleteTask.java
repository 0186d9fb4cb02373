/*
 * Runs on the job's queue after a worker stores its fragment and removes it from the worker list.
 * A worker still listed resets consecutive failures; a replace worker frees its reserved slot and
 * adds to successCount, any other adds to failedCount and records its node.
 */
package upload.worker;

import app.job.QueuedTask;

import com.lanladex.common.data.NodeId;

import preferences.Settings;

/**
 * A task to remove a worker after it has completed.
 */
class WorkerCompleteTask implements QueuedTask {
    private final boolean reserved;
    final UploadQueue queue;
    private final UploadWorker worker;
    private final NodeId nodeId;

    WorkerCompleteTask(UploadQueue queue, UploadWorker worker, boolean reserved, NodeId nodeId) {
        this.queue = queue;
        this.worker = worker;
        this.reserved = reserved;
        this.nodeId =nodeId;
    }

    public void perform() {
        boolean removed;
        synchronized (queue.workers) {
            removed = queue.workers.remove(worker);
        }
        if (removed) {
            queue.consecutiveFailures = 0;
            if (reserved) {
                queue.reservedCount--;
                queue.successCount++;
            } else {
                queue.failedCount++;
                Settings.getInstance().getNodeTracker().add(nodeId);
            }
        }
        // Called even when the worker was no longer listed, so the job hears of every stored
        // fragment.
        queue.job.finishFragment(worker.getElement(), nodeId, reserved);
    }
}
