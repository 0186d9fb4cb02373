package com.lanladex.domain.meta.transactions.helper;

class CacheKeyRemover implements Runnable {
    final UploadFinishedTask owner;

    CacheKeyRemover(UploadFinishedTask uploadFinishedTask) {
        this.owner = uploadFinishedTask;
    }
    
    /**
     * Locks the same set that queueUpload locks, so this removal and the add check never
     * interleave. The owner's element is read here, not when the removal is scheduled: the
     * runner may finish before the owner's constructor has set it.
     */
    public void run() {
        synchronized (this.owner.manager.queuedKeys) {
            this.owner.manager.queuedKeys.remove(this.owner.element.getKey().toLong());
        }
    }
}
