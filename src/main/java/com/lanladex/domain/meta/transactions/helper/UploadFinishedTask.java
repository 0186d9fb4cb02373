/*
 * Runner created by queueUpload. When it finishes, it schedules removal of its element key from
 * the uploader's queued set after 60 seconds, so that key can then be queued again.
 */
package com.lanladex.domain.meta.transactions.helper;

import app.element.FileElement;
import app.scheduling.Scheduler;
import cache2.DiskCache;

class UploadFinishedTask extends TransactionTaskRunner {
    final ContentUploader manager;
    final FileElement element;

    UploadFinishedTask(ContentUploader manager, DiskCache cache, FileElement element, FileElement element1) {
        super(cache, element);
        this.manager = manager;
        this.element = element1;
    }

    @Override
    public void notifyFinished() {
        // forget the queued key after a minute
        Scheduler.schedulePatient(60000L, new CacheKeyRemover(this)); 
    }
}
