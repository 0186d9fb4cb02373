package com.lanladex.domain.meta.transactions.helper;

import app.element.FileElement;

class CacheKeyRemover implements Runnable {
    final UploadFinishedTask owner;
    private final FileElement el;

    CacheKeyRemover(UploadFinishedTask uploadFinishedTask, FileElement el) {
        this.owner = uploadFinishedTask;
        this.el = el;
    }
    
    /**
     * Locks the same set that queueUpload locks, so this removal and the add check never
     * interleave.
     */
    public void run() {
        synchronized (this.owner.manager.queuedKeys) {
            this.owner.manager.queuedKeys.remove(this.el.getKey().toLong());
        }
    }
}
