/*
 * Local content cache built from a map database of LocalFile entries keyed by HashKey, a small
 * database of byte arrays, a "Large" directory of files and a DiskUsage tracker. Both databases
 * open lazily under one static lock. Registering and deleting entries keep the DiskUsage
 * occupation in step with the entries that have full data. findEvictable walks the map with an
 * EvictionVisitor to pick keys within a byte budget. cleanOrphans removes directory files that
 * have no map entry.
 */
package app.cache;

import com.lanladex.common.data.ClockSync;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.domain.SafeMap;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.domain.content.cache.data.CacheEntrySerializer;
import com.lanladex.domain.content.cache.data.CannotDeleteLocalFileException;
import com.lanladex.domain.content.cache.data.LocalFile;
import com.lanladex.domain.content.cache.data.PartialCacheEntry;
import app.logging.ErrorReporter;
import app.serializers.HashKeyConverter;
import app.settings.UserDirectories;
import database.support.LogExceptionsStrategy;
import storage.StorageConfig;
import chunk.SizedChunk;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

import solrira.SingleMapDatabase;
import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.DatabaseClosedDatabaseException;
import solrira.serializer.ByteArraySerializer;

public class FileCache {
    /**
     * Because the lock is static, lazy opening is serialized across all instances.
     */
    private static final Object lock = new Object();
    private File cacheDir;
    private SafeMap mapDatabase;
    private SingleMapDatabase smallDatabase;
    private DiskUsage diskUsage;
    private File largeDir;

    /**
     * DiskUsage measures the Large directory plus the small database.
     */
    public FileCache(UserDirectories userDirectories) {
        cacheDir = userDirectories.getLocal2Dir();
        largeDir = new File(cacheDir, "Large");
        largeDir.mkdirs();
        diskUsage = new DiskUsage(this, largeDir, new StorageConfig(cacheDir));
    }

    public void shutdown() {
        // Only databases that were opened are closed. The fields are not cleared, so later getters
        // return the closed instances.
        if (mapDatabase != null) {
            mapDatabase.closeDB();
        }
        if (smallDatabase != null) {
            smallDatabase.closeDB();
        }
    }

    private com.lanladex.common.domain.SafeMap getMapDatabase() {
        com.lanladex.common.domain.SafeMap safeMap;
        synchronized (lock) {
            if (mapDatabase == null) {
                try {
                    SingleMapDatabase db = new SingleMapDatabase(new LogExceptionsStrategy(), new File(cacheDir, "Map"), "Map", new HashKeyConverter(), new CacheEntrySerializer(this));
                    mapDatabase = new com.lanladex.common.domain.SafeMap(db);
                    getDiskUsage();
                } catch (BasicFileOperationDatabaseException e) {
                    throw new ApplicationRuntimeException(e);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new ApplicationRuntimeException(e);
                }
            }
            safeMap = mapDatabase;
        }
        return safeMap;
    }

    private LocalFile getLocalFile(HashKey hashKey) {
        // An entry whose stored key differs from the lookup key is reported, removed and treated
        // as missing.
        LocalFile l = (LocalFile) getMapDatabase().get(hashKey);
        if (l == null || l.getKey().equals(hashKey)) {
            return l;
        }
        ErrorReporter.reportMessage(new StringBuilder("Localfile had wrong hash: ").append(hashKey).append(", ").append(l.getKey()).toString());
        getMapDatabase().remove(hashKey);
        return null;
    }

    public LocalFile fetch(SizedChunk sizedChunk) {
        LocalFile localFile = getLocalFile(sizedChunk.getHashKey());
        // Partial entries reload their state from file first. An IOException is reported, and the
        // entry is returned anyway.
        if (localFile instanceof PartialCacheEntry) {
            try {
                ((PartialCacheEntry) localFile).recoverFromFile();
            } catch (IOException e) {
                ErrorReporter.reportError(e);
            }
        }
        return localFile;
    }

    public SingleMapDatabase getSmallDatabase() {
        SingleMapDatabase singleMapDatabase;
        synchronized (lock) {
            if (smallDatabase == null) {
                try {
                    smallDatabase = new SingleMapDatabase(new LogExceptionsStrategy(), new File(cacheDir, "Small"), "Small", new HashKeyConverter(), new ByteArraySerializer(), 104857600L);
                } catch (BasicFileOperationDatabaseException e) {
                    throw new ApplicationRuntimeException(e);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new ApplicationRuntimeException(e);
                }
            }
            singleMapDatabase = smallDatabase;
        }
        return singleMapDatabase;
    }

    public void register(LocalFile file) {
        // The caller must hold the file's monitor. This is checked only when assertions are
        // enabled.
        assert Thread.holdsLock(file);
        // The registered flag makes occupation count a file once, and only once it has full data.
        // The put happens every time.
        if (!file.isRegistered() && file.hasFullData()) {
            file.setRegistered(true);
            getDiskUsage().adjustOccupation(file.getDataSize());
        }
        getMapDatabase().put(file.getKey(), file);
    }

    public DiskUsage getDiskUsage() {
        return diskUsage;
    }

    public ArrayList findEvictable(Set excluded, long neededFreeBytes) throws IOException {
        try {
            // The budget is the larger of the overflow above capacity and the caller's need. Bytes
            // to evict 400 and 1000 needed give 1000.
            long[] budget = new long[] {Math.max(diskUsage.getBytesToEvict(), neededFreeBytes)};
            ArrayList toDelete = new ArrayList();
            ArrayList candidates = new ArrayList();
            // entries unused for a day
            long cutoffTime = ClockSync.getTimeMillis() - 86400000;
            // Only keys are collected here; nothing is deleted.
            getMapDatabase().visit(new EvictionVisitor(this, toDelete, budget, excluded, cutoffTime, candidates));
            return toDelete;
        } catch (DatabaseClosedDatabaseException e) {
            // A closed database surfaces as an IOException with the original exception as its
            // cause.
            throw ((IOException) new IOException().initCause(e));
        }
    }

    // Deletes files in the large directory that have no map entry and a future or too old modification time.
    public void cleanOrphans() {
        File[] children = largeDir.listFiles();
        if (children != null) {
            boolean needReset = false;
            long now = System.currentTimeMillis();
            // 60000 * 1000 ms is 60,000,000 ms, about 16.7 hours, which still fits in an int.
            long timeLimit = now - 60000 * 1000;
            SafeMap map = getMapDatabase();
            for (File child : children) {
                // The file name is taken as the hash key text.
                if (!map.contains(new HashKey(child.getName()))) {
                    long time = child.lastModified();
                    if (time > now || time < timeLimit) {
                        // Occupation is reset only when a file was actually deleted, so the next
                        // read measures the disk again.
                        needReset |= child.delete();
                    }
                }
            }
            if (needReset) {
                diskUsage.reset();
            }
        }
    }

    public void deleteFile(HashKey hashKey, LocalFile file) {
        if (file == null) {
            // If the lookup also finds nothing, delete receives null and does nothing.
            file = getLocalFile(hashKey);
        }
        try {
            delete(file);
        } catch (CannotDeleteLocalFileException e) {
        }
    }

    public void delete(LocalFile file) throws CannotDeleteLocalFileException {
        if (file != null) {
            // The size is read before markInvalid and is what gets subtracted from occupation.
            long dataSize = file.getDataSize();
            file.markInvalid();
            if (file.isRegistered()) {
                getDiskUsage().adjustOccupation(-dataSize);
                file.setRegistered(false);
            }
            // An entry that is still valid after markInvalid is written back; otherwise it is
            // removed from the map.
            if (file.isValid()) {
                getMapDatabase().put(file.getKey(), file);
            } else {
                getMapDatabase().remove(file.getKey());
            }
        }
    }

    public File getLargeDir() {
        return largeDir;
    }

    public void deleteQuietly(LocalFile file) {
        try {
            delete(file);
        } catch (CannotDeleteLocalFileException e) {
        }
    }

    public void disableAutoCompact() {
        getSmallDatabase().setAutoCompact(false);
        // Both databases are switched together.
        getMapDatabase().setAutoCompact(false);
    }

    public void enableAutoCompact() {
        getSmallDatabase().setAutoCompact(true);
        getMapDatabase().setAutoCompact(true);
    }

    public void compact() throws IOException {
        try {
            // Only the small database is compacted, and null is passed to it.
            getSmallDatabase().compact(null);
        } catch (DatabaseClosedDatabaseException e) {
            throw ((IOException) new IOException().initCause(e));
        } catch (BasicFileOperationDatabaseException e) {
            throw ((IOException) new IOException().initCause(e));
        }
    }
}
