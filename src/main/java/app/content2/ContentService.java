/*
 * Builds and owns the transfer-side services for a session: a disk cache, a job registry, an
 * upload manager built on that cache and a transfer pool. It registers itself with the service
 * registry and for application shutdown. The two content server clients are created lazily, each
 * under its own lock. On shutdown the pool, the upload manager and the disk cache are stopped in
 * that order, and a change of user cancels offline work in the pool and the upload manager. A
 * refresh for an element of type 18 notifies every job in that element's group.
 */
package app.content2;

import app.net.address.Address;
import cache2.DiskCache;
import chunk.Chunk;
import app.job.AbstractJob2;
import app.transfer.model.JobGroup;
import app.transfer.model.JobRegistry;
import lifecycle.ServiceLifecycle;
import services.ServiceLocator;
import pool.TransferPool;
import queue.SharedQueue;
import registry.ServiceRegistry;
import app.scheduling.ShutdownListener;
import app.settings.UserDirectories;
import app.transfer.Content;
import app.upload2.UploadManager;
import ui.transfers.DownloadsView;
import ui.transfers.UploadsView;

import com.lanladex.application.ApplicationManager;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.domain.content.remote.contentserver.ContentServerClient;
import com.lanladex.domain.content.remote.contentserver.ContentServerRequests;
import com.lanladex.domain.content.remote.lists.RemoteListClient;

public class ContentService implements ShutdownListener, ServiceLifecycle {

    /**
     * Static and read when the constructor runs: a non-null value gives a pool of 32, null gives
     * 1, so it must be set before construction to take effect.
     */
    public static ElementKey rootKey = null;
    private TransferPool transferPool;
    private UploadManager syncManager;
    private JobRegistry nodeIndex;
    private ContentServerRequests contentClient;
    private ContentServerClient contentServer;
    private DiskCache localStore;
    private RemoteListClient listCache = new RemoteListClient();
    private UploadCounter uploadCounter = new UploadCounter();

    public ContentService(ServiceRegistry serviceRegistry, UserDirectories directories) {

        // The disk cache is made first because the upload manager is built on it.
        this.localStore = new DiskCache(directories);
        this.nodeIndex = new JobRegistry();
        this.syncManager = new UploadManager(localStore);
        this.transferPool = new TransferPool(rootKey != null ? 32 : 1);

        // Registration comes after every field has been assigned.
        serviceRegistry.register(this);

        SharedQueue.getInstance().enqueue(new UploadsView());
        SharedQueue.getInstance().enqueue(new DownloadsView());
        ApplicationManager.getInstance().registerShutdownListener(this);

    }

    public TransferPool getTransferPool() {
        return transferPool;
    }

    /**
     * Bytes of files added for upload whose transactions have not yet been committed or failed.
     */
    public UploadCounter getUploadCounter() {
        return uploadCounter;
    }

    /**
     * A running byte total guarded by the instance monitor. Per the getter's comment, it is added
     * to when a file is queued for upload and subtracted from when its transaction commits or
     * fails.
     */
    public static class UploadCounter {
        private long bytes;

        public synchronized void add(long n) {
            bytes += n;
        }

        public synchronized void subtract(long n) {
            bytes -= n;
        }

        public synchronized long get() {
            return bytes;
        }
    }

    public UploadManager getSyncManager() {
        return syncManager;
    }

    public JobRegistry getNodeIndex() {
        return nodeIndex;
    }

    public synchronized void shutdown(ApplicationRuntimeException e) {
        // Order is the pool, then the upload manager, then the disk cache.
        transferPool.shutDown();
        syncManager.shutDown();
        localStore.shutdown();

    }

    /**
     * A class-wide lock, so creating a server client is serialized across all instances.
     */
    private static final Object contentServerLock = new Object();

    /**
     * Creates the client once under the lock and reuses it afterwards; isConnected reads the same
     * field without the lock.
     */
    public ContentServerRequests getContentServer() {
        synchronized (contentServerLock) {
            if (contentServer == null) {
                contentServer = new ContentServerClient(false);
            }
            return contentServer;
        }
    }

    private static final Object contentClientLock = new Object();

    /**
     * A separate field and lock from getContentServer, so the two getters hand out two distinct
     * client objects.
     */
    public ContentServerRequests getContentClient() {
        synchronized (contentClientLock) {
            if (contentClient == null) {
                contentClient = new ContentServerClient(false);
            }
            return contentClient;
        }
    }

    public JobGroup getNode(ElementKey key) {
        return getNodeIndex().getJob(key);
    }

    public void refreshElement(ElementKey key) {
        // Keys of other types are ignored here, so the assertion in propagateRefresh is not
        // reached from this path.
        if (key.getElementType() == 18) {
            propagateRefresh(getNodeIndex(), key);
        }
    }

    private void propagateRefresh(JobRegistry manager, ElementKey key) {
        if (key.getElementType() == 18) {
            // The group is looked up through the globally located content service; if there is no
            // group, nothing is notified.
            JobGroup job = ServiceLocator.getContentService().getNodeIndex().getJob(key);
            if (job != null) {
                AbstractJob2[] runnables = job.getJobs();
                for (int i = 0; i < runnables.length; i++) {
                    // Each job in the group is told that the element was removed.
                    runnables[i].onElementRemoved(key);
                }
            }
        } else {
            assert false : key;
        }
    }

    public RemoteListClient getListCache() {
        return listCache;
    }

    public Content getContent(Chunk chunk) {
        return this.localStore.obtainEntry(chunk);
    }

    public DiskCache getLocalStore() {
        return this.localStore;
    }

    public void onInit() {

    }

    public void onUserChanged(Address userSession) {
        // Any change of user cancels offline work in both the pool and the upload manager.
        getTransferPool().cancelForOffline();
        getSyncManager().cancelForOffline();
    }

    public boolean isConnected() {
        // Connected if the upload manager is busy, or if a server client exists and its RMI client
        // reports a connection; before the first getContentServer call, only the busy check can
        // succeed.
        if (getSyncManager().isBusy() || (contentServer != null && contentServer.getRmiClient().isConnected())) {
            return true;
        }
        return false;
    }
}
