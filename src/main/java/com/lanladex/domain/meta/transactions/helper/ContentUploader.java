/*
 * Coordinates content work for file elements. queueUpload starts one UploadFinishedTask per
 * element key while that key stays in queuedKeys. analyzeFile runs a FileInsertTransaction build
 * on a lazily created daemon thread and blocks for it. The analyze methods chain down to
 * analyzeIfNeeded, which registers the content, requests a download, starts an upload or schedules
 * a contents check. shutdown stops the analyzer thread only if one was started.
 */
package com.lanladex.domain.meta.transactions.helper;

import app.element.AccessRecord;
import app.element.FileElement;
import app.transfer.Content;
import preferences.Settings;
import services.ServiceLocator;
import cache2.DiskCache;
import chunk.Chunk;
import resource.Resource;
import transactions.CommentTransaction;
import transactions.LocalFileTask;
import transaction.FileInsertTransaction;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.common.tools.TaskAbortedException;
import com.lanladex.domain.content.filecontent.exception.FileAlreadyUploadedException;
import com.lanladex.domain.content.filecontent.exception.FileNotHereUploadException;
import com.lanladex.domain.meta.exception.ContentsCheckNeededException;
import com.lanladex.domain.meta.exception.NotLoggedInException;

import gnu.trove.TLongHashSet;

import java.io.IOException;

public class ContentUploader {
    DiskCache context;
    /**
     * Guarded by locking the set itself, both here and in CacheKeyRemover.
     */
    TLongHashSet queuedKeys; // keys of elements queued for upload
    
    private DaemonTaskThread analyzerThread;

    public ContentUploader(DiskCache context) {
        this.context = context;
        queuedKeys = new TLongHashSet();
    }
    
    /**
     * Synchronized like shutdown, so concurrent callers share a single thread.
     */
    private synchronized DaemonTaskThread getAnalyzerThread() {
        if (analyzerThread == null)
            analyzerThread = new DaemonTaskThread("Content Analyzer");
        return analyzerThread;
    }
    
    public void queueUpload(FileElement element) {
        synchronized (queuedKeys) {
            // add returns false for a key that is already queued, so a duplicate request starts no
            // second task; the key is removed a minute after the task finishes.
            if (queuedKeys.add(element.getKey().toLong())) {
                new UploadFinishedTask(this, context, element, element);
            }
        }
    }
    
    public FileInsertTransaction analyzeFile(final DefaultTransactionHandler handler, ProgressListener task, 
            final Resource file, final boolean local) throws TaskAbortedException, IOException {
        // The local flag becomes the transaction's forceReload.
        final AsyncResultTask finisher = new AsyncResultTask(this, handler, task, file, local);
        getAnalyzerThread().submit(finisher);
        // This blocks until the analyzer thread has run the task; an interrupted wait surfaces as
        // TaskAbortedException.
        return finisher.getResult();
    }

    public void analyzeByKey(KeyKey elementKey) throws NotLoggedInException, IOException {
        // The cast throws ClassCastException for a cached element that is not a FileElement; an
        // element with no current meta is skipped.
        FileElement element = (FileElement) ServiceLocator.getMetaService().getElementCache().findElement(elementKey);
        if (element.getCurrentMeta() != null) {
            analyzeElement(element, element.getCurrentMeta(), true);
        }
    }
    
    public void analyzeElement(FileElement element, AccessRecord meta, boolean remote) throws NotLoggedInException, IOException {
        Chunk access = meta.getAccess();
        Content content = ServiceLocator.getContentService().getContent(access);
        analyzeElementWith(element, meta, content, remote);
    }
    
    public void analyzeElementWith(FileElement element, AccessRecord meta, Content content, boolean remote) throws NotLoggedInException, IOException {
        analyzeIfNeeded(ServiceLocator.getMetaService().getSignatureProvider(), element, meta, content, remote);
    }
    
    private boolean analyzeIfNeeded(AbstractSignedMessage signature, FileElement element, AccessRecord meta, Content content, boolean remote) throws NotLoggedInException, IOException {
        if (element.isRegistered()) {
            try {
                // An element that needs a refresh is not uploaded: an individual upload returns
                // true at once, and any other element asks the content to download it.
                if (element.needsRefresh()) {
                    if (element.isIndividualUpload())
                        return true;
                    
                    return content.requestDownload(element.getKeyKey(), 168);
                }
                return performUpload(signature, element, meta, content, remote);
            } catch (ContentsCheckNeededException e) {
                // content not yet verified, request a check
                new TransactionTaskRunner(ServiceLocator.getCacheManager(), element);
            }
        } else {
            // An unregistered element is only registered with the content, along with the cache
            // directory's free space, and the method then returns false.
            long freeSpace = ServiceLocator.getStorageService().getCacheDirectory().getFreeSpace();
            content.register(signature, element.getKeyKey(), freeSpace);
        }
        return false;
    }
    
    private boolean performUpload(AbstractSignedMessage signature, FileElement element, AccessRecord meta, Content content, boolean remote) throws IOException {
        try {
            content.startDownload(element.getKeyKey(), MonotonicClock.elapsedMillis());
        } catch (FileNotHereUploadException ex) {
            // The failure is reported only for a remote request on an element whose key origin is
            // the local origin; it is rethrown either way.
            if (remote && Settings.getInstance().getLocalOrigin().equals(element.getKey().getOrigin())) { // requested to upload but have no file
                ServiceLocator.getErrorReporter().report("Could not upload " + element.getFileName(), ex); //$NON-NLS-1$
            }
            throw ex;
        } catch (FileAlreadyUploadedException ex) {
            // already uploaded, send the AccessRecord
            new LocalFileTask(element.getKeyKey(), meta.getAccess(), true, false).enlist();
        }
        
        // performUpload returns false or throws, so analyzeIfNeeded returns true only through the
        // refresh path.
        return false;
    }

    public void processKeys(HashKey author, KeyKey[] elements) {
        try {
            // the calls below throw NotLoggedInException without declaring it
            if (false) {
                throw (NotLoggedInException) null;
            }
            for (final KeyKey elementKey : elements) {
                // One CommentTransaction is enlisted per key, in order; a NotLoggedInException
                // ends the loop, so keys after the failing one are skipped.
                new CommentTransaction(elementKey, author).enlist();
            }
        } catch (NotLoggedInException ex) {
            // ignored
        }
    }

    public synchronized void shutdown() {
        if (analyzerThread != null)
            analyzerThread.shutdown();
    }

}
