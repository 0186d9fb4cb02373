/*
 * Tracks how many bytes the cache occupies against a quota held in a StorageConfig. Occupation is
 * computed lazily, as the small database size plus the lengths of files in one directory. Later
 * registrations and deletions adjust it, and pending bytes are added on top. Reset marks the count
 * unknown so the next read measures again. Eviction aims at 80% of capacity once capacity is
 * exceeded.
 */
package app.cache;

import storage.StorageConfig;

import java.io.File;
import java.io.IOException;

import solrira.exception.DatabaseClosedDatabaseException;

public class DiskUsage {
    /**
     * Pending bytes are added on every read and are never cleared by reset.
     */
    long pendingBytes;
    long occupation;
    StorageConfig quota;
    private FileCache cache;
    private File dir;

    public DiskUsage(FileCache cache, File dir, StorageConfig quota) {
        this.cache = cache;
        this.dir = dir;
        this.quota = quota;
        // A value of -1 means not yet measured.
        occupation = -1;
        pendingBytes = 0;
    }

    public synchronized long getOccupation() throws DatabaseClosedDatabaseException {
        if (occupation == -1) {
            occupation = computeOccupation();
        }
        return occupation + pendingBytes;
    }

    public synchronized void addPending(long bytes) {
        pendingBytes += bytes;
    }

    private long computeOccupation() throws DatabaseClosedDatabaseException {
        long total = cache.getSmallDatabase().getSize();
        File[] children = dir.listFiles();
        if (children == null) {
            return total;
        }
        for (File file : children) {
            // Only direct children are counted; subdirectories are not walked.
            total += file.length();
        }
        return total;
    }

    public synchronized void adjustOccupation(long bytes) {
        // Adjustments are skipped while occupation is unknown, since the next measurement reads
        // the disk anyway.
        if (occupation >= 0) {
            occupation += bytes;
        }
    }

    public long getCapacity() {
        return quota.getQuota();
    }

    public void setCapacity(long quota) throws IOException {
        this.quota.setQuota(quota);
        // The in-memory quota is changed before saving, so a failed save leaves it changed but not
        // stored.
        this.quota.save();
    }

    public long getBytesToEvict() throws DatabaseClosedDatabaseException {
        if (getOccupation() > getCapacity()) {
            // Capacity 1000 and occupation 1200 give a target of 800, so 400 bytes are to be
            // evicted.
            return getOccupation() - getTargetOccupation();
        }
        return 0;
    }

    // 80% of the capacity
    public long getTargetOccupation() {
        // Dividing first drops the remainder: capacity 1003 gives 200 * 4 = 800.
        return (getCapacity() / 5) * 4;
    }

    public long getFreeSpace() throws DatabaseClosedDatabaseException {
        return getCapacity() - getOccupation();
    }

    public synchronized void reset() {
        occupation = -1;
    }
}
