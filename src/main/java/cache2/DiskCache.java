package cache2;

import app.cache.DiskUsage;
import app.cache.FileCache;
import app.logging.ErrorReporter;
import app.scheduling.Scheduler;
import app.settings.UserDirectories;
import app.transfer.Content;
import chunk.Chunk;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.exception.CacheFullException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import solrira.exception.DatabaseClosedDatabaseException;

/**
 * Keeps one weakly referenced Content per hash key, so an unused entry can be garbage collected
 * while its key stays in the table until cleanup() drops it.
 */
public class DiskCache {
	FileCache storage;
	private HashMap entries;

	public DiskCache(UserDirectories dirs) {
		storage = new FileCache(dirs);
		entries = new HashMap();
		// cleanup every 10 minutes
		Scheduler.schedulePatient(10 * 60 * 1000, new CleanupTask(this));
	}

	/**
	 * make sure the cache will have at least {@code byteCount} free, evicting
	 * entries if necessary.
	 * 
	 * @param byteCount
	 *            requested free space in the cache
	 * @throws CacheFullException
	 *             if the cache does not have byteCount bytes free
	 */
	public synchronized void ensureFreeSpace(long byteCount)
			throws CacheFullException, IOException {
		try {
			long free = getDatabase().getFreeSpace();
			if (free < byteCount) {
				// not enough free space, evict something
				ErrorReporter.getLogger().info("Cleaning cache");
				// Only the shortfall is evicted. With 100 bytes requested and 30 free, evict is
				// asked for 70.
				evict(byteCount - free, false);
				free = getDatabase().getFreeSpace();
				if (free < byteCount) {
					// still not enough: cleanup orphan files and retest
					storage.cleanOrphans();
					// now test again
					free = getDatabase().getFreeSpace();
					if (free < byteCount) {
						throw new CacheFullException(getDatabase()
								.getOccupation(),
								getDatabase().getCapacity(), byteCount);
					}
				}
			}
		} catch (DatabaseClosedDatabaseException e) {
			// A closed database is reported as IOException with the original as cause, so callers
			// handle a single checked type.
			throw (IOException) new IOException().initCause(e);
		}
	}

	/**
	 * evicts up to freeBytes bytes of entries that are not loaded. If entries
	 * were evicted or {@code all} is set, the disk usage is reset afterwards.
	 * 
	 * @param freeBytes
	 *            number of bytes to free
	 */
	private final synchronized void evict(long freeBytes, boolean all) throws IOException {
		if (freeBytes > 0) {
			// we disable DB auto-compaction now while freeing space
			storage.disableAutoCompact();
			
			// drop garbage collected weak references so that the
			// cache entries contain as few elements as possible
			cleanup();
			// Runs before findEvictable so the key set it receives holds only entries whose
			// Content is still reachable.
			try {
				ArrayList toDelete = storage.findEvictable(entries.keySet(),
						freeBytes);
				for (Iterator iter = toDelete.iterator(); iter.hasNext();) {
					HashKey chunk = (HashKey) iter.next();
					removeEntry(chunk);
				}
				// The usage figures are reset only after something was deleted, or when all is
				// set, as clearCache does.
				if (toDelete.size() > 0 || all) {
					storage.getDiskUsage().reset();
				}
			} finally {
				// we always reenable AutoCompaction, even if an exception
				// is thrown
				storage.enableAutoCompact();
			}
		}
	}

	private synchronized void removeEntry(HashKey chunk) {
		Content data = findLoaded(chunk);
		// A loaded entry is locked on its Content so deletion waits for threads synchronized on
		// it; otherwise this, already held, is used.
		synchronized (data == null ? (Object) this : data) {
			// the synchronization is necessary in case the entry is still
			// loaded and possibly used on another Thread
			storage.deleteFile(chunk, data == null ? null : data.getCache());
		}
	}

	public synchronized Content obtainEntry(Chunk c) {
		WeakReference weakRef = (WeakReference) entries.get(c.getHashKey());
		Content ce = weakRef == null ? null : (Content) weakRef.get();
		// A missing or cleared reference gets a new Content and mapping; otherwise the existing
		// instance is updated, so callers share one Content per hash key.
		if (ce == null) {
			ce = Content.create(storage, c);
			entries.put(c.getHashKey(), new WeakReference(ce));
		} else {
			ce.setContent(c);
		}
		return ce;
	}

	/**
	 * find all the weak references that have been garbage collected and delete
	 * them from the entries table.
	 */
	public synchronized void cleanup() {
		for (Iterator iter = entries.values().iterator(); iter.hasNext();) {
			WeakReference ref = (WeakReference) iter.next();
			// Removal goes through the iterator; removing from the map directly while iterating
			// would throw ConcurrentModificationException.
			if (ref.get() == null)
				iter.remove();
		}
	}

	public synchronized Content findLoaded(HashKey hash) {
		WeakReference ref = (WeakReference) entries.get(hash);
		return ref == null ? null : (Content) ref.get();
	}

	public void shutdown() {
		storage.shutdown();
	}

	public File getDirectory() {
		return storage.getLargeDir();
	}

	/**
	 * @return the disk usage of the storage.
	 */
	public DiskUsage getDatabase() {
		return storage.getDiskUsage();
	}

	public void shrinkTo(long newCapacity) throws IOException {
		try {
			// Capacity is set first so the checks and getBytesToEvict below measure against the
			// new limit.
			storage.getDiskUsage().setCapacity(newCapacity);
			// evict only if the new capacity is below the current occupation
			if (newCapacity < getDatabase().getOccupation()) {
				evict(storage.getDiskUsage().getBytesToEvict(), false);
				// still not fitting? better delete the orphans
				if (newCapacity < getDatabase().getOccupation()) {
					storage.cleanOrphans();
				}
			}
		} catch (DatabaseClosedDatabaseException e) {
			throw (IOException) new IOException().initCause(e);
		}
	}

	public void clearCache() throws IOException {
		// first delete orphans
		storage.cleanOrphans();
		// evict everything from the cache
		evict(Long.MAX_VALUE, true);
		// finally, compact the storage
		storage.compact();
	}

	public void reserve(long numBytes) throws CacheFullException, IOException {
		assert (numBytes >= 0);
		ensureFreeSpace(numBytes);
		// free space availability was checked, so we can now block it
		getDatabase().addPending(numBytes);
	}

	public void release(long numBytes) {
		assert (numBytes >= 0);
		getDatabase().addPending(-numBytes);
	}
}
