/*
 * Mirrors one local folder tree into a remote AutoSyncFolder on a background daemon thread,
 * reporting progress through a broadcaster of listeners. start() builds the broadcaster and
 * launches the thread, and run() measures the tree first so every later progress message can show
 * totals. It then walks the tree folder by folder, uploading new or changed files and deleting
 * remote children that no longer exist locally. After the walk it waits for queued transactions
 * before stamping the folder. The task implements the transaction handler only to be passed to
 * newFileTask, and its two decision callbacks are not meant to be reached.
 */
package client.tasks;

import application.ClientApplication;
import services.ServiceLocator;
import resource.FileResource;
import wrappers.ItemWrapper;
import wrappers.KeyWrapper;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.KeyedRef;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.CacheFullException;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.common.tools.FileUtils;
import com.lanladex.common.tools.FormatUtils;
import com.lanladex.common.tools.ListenerBroadcaster;
import com.lanladex.common.tools.LoggingListener;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.common.tools.TaskAbortedException;
import com.lanladex.domain.meta.elements.structure.fields.PathRuleFilter;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.exception.QuotaExceededException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import com.lanladex.domain.meta.transactions.helper.DefaultTransactionHandler;
import com.lanladex.domain.meta.transactions.targetfinder.EDecision;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.NotLoggedInModelException;
import com.lanladex.service.model.item.obtained.AutoSyncFolder;
import com.lanladex.service.model.item.obtained.BaseItem;
import com.lanladex.service.model.item.obtained.ContainerItem;
import com.lanladex.service.model.item.obtained.FileItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class BackupTask extends DefaultTransactionHandler implements Runnable
{
    /**
     * Set only in run's finally block, so it turns true after the run ends, whether it succeeded,
     * failed or aborted.
     */
    private boolean completed;
    private AutoSyncFolder item;
    private PathRuleFilter filter;
    /**
     * Totals come from measure() before the walk, and the processed counters grow during it, so
     * detail messages read as progress against those totals.
     */
    private long totalBytes;
    private long processedBytes;
    private long totalFiles;
    private long processedFiles;

    private ListenerBroadcaster progress;
    /**
     * Decides whether names that FileName reports as ignored are still synced.
     */
    private boolean allowHidden;

    public BackupTask(AutoSyncFolder item)
    {
        this.item = item;
        try {
            // Falls back to false when nobody is logged in, so ignored names are then skipped.
            allowHidden = ClientApplication.getLoggedInUser().getDialogSettings().isHiddenFilesAllowed();
        } catch (NotLoggedInModelException e) {
            allowHidden = false;
        }
    }

    public void start(ProgressListener progressListener)
    {
        try {
            // The broadcaster must exist before addListener is called, since addListener forwards
            // to it.
            progress = new ListenerBroadcaster();
            addListener(progressListener);
            addListener(new LoggingListener("Backup " + item.getSafeName()));
            progress.onMessage(Messages.format("BackupTask.Synchronizing", item.getSafeName()));

            Thread th = new Thread(this, "Backup Thread for " + item.getSafeName());
            // As a daemon, the backup thread does not keep the JVM alive on exit.
            th.setDaemon(true);
            th.start();
        } catch (TaskAbortedException e) {
            // No progressListener
        }
    }

    public void run()
    {
        try {
            assert !completed;
            assert item.isOwnedByCurrentUser();

            filter = item.getFields().getTarget();
            File root = new File(item.getPath());
            // A path that points at a file is reported as an IOException instead of being walked.
            if (root.isFile()) {
                throw new IOException("Specified folder is a file.");
            }
            // Totals are gathered before any upload starts, so the per-file detail line can show
            // "processed of total".
            measure(root);

            syncDirectory(root, item);
            progress.onDetail("Waiting for transactions to complete.");
            // The timestamp is updated only after the queue is idle, so it is not stamped while
            // uploads are still pending.
            ServiceLocator.getStorage().getTransactionQueue().awaitIdle();
            item.updateTimestampNow();
        } catch (ItemEmptyException e) {
            progress.onError(e);
        } catch (QuotaExceededException e) {
            progress.onError(e);
        } catch (InvalidFileNameException e) {
            progress.onError(e);
        } catch (TransactionExecutionException e) {
            progress.onError(e);
        } catch (IOException e) {
            progress.onError(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (TaskAbortedException e) {
            // No progressListener.
        } catch (FeedbackException e) {
            progress.onError(e);
        } finally {
            // Whatever happened, listeners are told the task is done, the completion flag is set,
            // and a follow-up sync is scheduled.
            progress.done();
            completed = true;
            item.scheduleSync(true);
        }
    }

    private void measure(File file)
    {
        long[] bytes = new long[1];
        long[] files = new long[1];
        FileUtils.sumFiles(new File[]{file}, files, bytes);
        totalBytes = bytes[0];
        totalFiles = files[0];
        // Reports the total in whole MiB, e.g. 5 GiB gives 5120 and anything under 1 MiB gives 0.
        progress.onProgress((int) (totalBytes / 1048576L));
    }

    /**
     * Syncs one folder level, then recurses into its subfolders. A folder that has vanished is
     * skipped without error.
     */
    private void syncDirectory(File folder, ContainerItem parent) throws FeedbackException, InvalidFileNameException, QuotaExceededException, TransactionExecutionException, ItemEmptyException, InterruptedException
    {
            if(!folder.exists())
                return;
            // Throttles against the transaction queue before each folder, so a deep tree does not
            // flood it with work.
            ServiceLocator.getStorage().getTransactionQueue().waitUntilBelow(10);
            assert folder.isDirectory() : folder;

            // If listing fails, the folder is skipped and its remote children are left untouched.
            File[] files = listChildren(folder);
            if (files == null)
                return;

            HashMap<File, ContainerItem> directories = new HashMap<File, ContainerItem>();
            // Existing remote children keyed by name. Each local match is removed below, so
            // whatever is left at the end has no local counterpart.
            HashMap<FileName, BaseItem> elements = indexExisting(parent);

            for (File file : files) {
                // Local names are sanitized before lookup, so they match the remote names they
                // were stored under.
                FileName name = new FileName(FileName.sanitize(file.getName()));
                if (!shouldSync(file, name))
                    continue;
                BaseItem item = elements.remove(name);
                if (item != null) {
                    item.onElementEvent((app.element.Element) item.getElement(), EEventType.MESSAGE, Messages.message("Sync"));
                }
                if (file.isDirectory()) {
                    // a file stored where a folder now is gets deleted and recreated as a folder
                    if (item != null && item instanceof FileItem) {
                        parent.delete(new KeyWrapper(item));
                        item = null;
                    }
                    if (item == null) {
                        item = parent.createChildAt(name.getName(), file.lastModified());
                    } else {
                        item.setLastModified(file.lastModified());
                    }
                    // Subfolders are collected and recursed into only after this level's uploads
                    // and deletions have been issued.
                    directories.put(file, (ContainerItem) item);
                } else if (file.isFile()) {
                    // Files count toward progress even when they are unchanged and not uploaded.
                    processedFiles++;
                    processedBytes += file.length();

                    // A file is uploaded only when it has no remote item or when its modification
                    // time or size differ. A file with the same size and time is left alone.
                    if (item == null || item.getLastModified() != file.lastModified() || item.getSize() != file.length()) {
                        long delay = 1000L;
                        while (true) {
                            try {
                                try {
                                    ServiceLocator.getStorage().getTransactionQueue().waitForQueue();
                                    parent.newFileTask(new FileResource(file), this);
                                } catch (TransactionSilentAbortException e) {
                                    // A silent abort drops this file without retrying it.
                                    break;
                                }
                                break;
                            } catch (CacheFullException e) {
                                // back off exponentially, at most ten minutes, then retry
                                String cause = ServiceLocator.getStorage().getTransactionQueue().getStatus();
                                progress.onDetail(cause != null ? cause : Messages.getString("BackupTask.LocalCacheFull"));
                                Thread.sleep(delay);
                                // Delays run 1s, 2s, 4s … 512s and are then held at 600s, because
                                // 1024s exceeds the cap.
                                delay = Math.min(delay * 2, 600000L);
                            }
                        }
                    }

                    // Adds this file's size in whole MiB, so files under 1 MiB add nothing.
                    progress.onProgressBytes((int) (file.length() / 1048576));
                    progress.onDetail(Messages.format("BackupTask.Processed", processedFiles, FormatUtils.formatBytes(processedBytes), totalFiles, FormatUtils.formatBytes(totalBytes)));
                }
            }

            if (elements.size() > 0) {
                // Remove missing items
                progress.onDetail(Messages.format("BackupTask.Removing", elements.size(), parent.getNameData()));
                ArrayList<KeyWrapper> keys = new ArrayList<KeyWrapper>();
                for (BaseItem item : elements.values()) {
                    keys.add(new KeyWrapper(item));
                }
                // All stale remote children of this folder are deleted in one batch call.
                parent.delete(keys.toArray(new ItemWrapper[0]));
            }

            // HashMap order is unspecified, so sibling folders are visited in no fixed order.
            for (File dir : directories.keySet()) {
                syncDirectory(dir, directories.get(dir));
            }
    }

    /**
     * A name is dropped when ignored names are not allowed and FileName marks it ignored. A file
     * that the target filter accepts is also excluded.
     */
    private boolean shouldSync(File file, FileName name)
    {
        boolean result = true;
        if (!allowHidden) {
            result = !name.isIgnored();
        }
        if (result) {
            if (filter != null) {
                if (filter.accepts(file, name.getName())) {
                    return false;
                }
            }
        }
        return result;
    }

    private File[] listChildren(File folder)
    {
        assert folder.isDirectory();
        // listFiles returns null on an I/O error, and syncDirectory then skips the folder.
        File[] files = folder.listFiles();
        if (files == null) {
            return null;
        }
        return files;
    }

    /**
     * Indexes the remote children by name. If two share a name, only the later one stays in the
     * map once assertions are off.
     */
    private HashMap<FileName, BaseItem> indexExisting(ContainerItem parent) throws ItemEmptyException, InterruptedException
    {
        ArrayList<BaseItem> children = parent.getChildItems(false);
        HashMap<FileName, BaseItem> elements = new HashMap<FileName, BaseItem>(children.size());
        for (BaseItem item : children) {
            BaseItem previous = elements.put(item.getNameData(), item);
            assert previous == null : previous + ", " + item + ", " + item.getNameData() + ", " + previous.getNameData() + ", " + (previous == item);
        }
        return elements;
    }

    public boolean isCompleted()
    {
        return completed;
    }

    /**
     * Both decision callbacks throw unconditionally, so this handler supplies neither decision.
     */
    @Override
    public EDecision decideRootTarget(FileName fileName)
    {
        throw new ApplicationRuntimeException();
    }

    @Override
    public EDecision decideElement(KeyedRef ref, FileName fileName)
    {
        throw new ApplicationRuntimeException();
    }

    public void addListener(ProgressListener progressListener)
    {
        if (progressListener != null) {
            progress.addListener(progressListener);
        }
    }

}
