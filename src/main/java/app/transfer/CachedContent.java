/*
 * Base for content kept in a local cache entry and filled by up to two download jobs. The cache is
 * looked up lazily through the factory: getOrOpenCache only fetches an existing entry, while
 * getOrCreateCache also asks the subclass's createCache for a new one. Jobs are installed with
 * setPrimaryJob or setSecondaryJob, which register this object as their listener, so
 * onJobStateChanged can drop the reference once the job ends. read serves bytes from the cache and
 * calls the subclass's openJob to start or extend a download, so open must run before read or
 * close.
 */
package app.transfer;

import app.cache.FileCache;
import app.job.AbstractJob2;
import app.transfer.model.JobStateListener;
import chunk.SizedChunk;
import cipher.SymmetricKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.exception.PatienceOverException;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.domain.content.cache.data.EncodedDataFile;
import com.lanladex.domain.content.cache.data.ExternalFileSource;
import com.lanladex.domain.content.cache.data.LocalFile;
import com.lanladex.domain.content.cache.data.LocalInvalidException;
import com.lanladex.domain.content.filecontent.exception.AlreadyHereDownloadException;
import com.lanladex.domain.content.filecontent.exception.NoMoreConcurrentDownloadsAllowed;
import com.lanladex.domain.content.remote.queue.EJobState;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

public abstract class CachedContent extends Content implements JobStateListener {
	/**
	 * The cache is accessed using this factory and pinned in {@link CachedContent#writeData(ExternalFileSource, EncodedDataFile)}
	 */
	protected FileCache cacheFactory;
	/**
	 * Last cache entry handed out; it is replaced whenever it is null or no longer valid, and
	 * stays null while no entry exists.
	 */
	private LocalFile cache;

	private AbstractJob2 primaryJob;
	private AbstractJob2 secondaryJob;

	public CachedContent(FileCache cacheFactory, SizedChunk content) {
		super(content);
		this.cacheFactory = cacheFactory;
	}

	public SizedChunk getContent() {
		 return (SizedChunk) super.getContent();
	}

	public AbstractJob2 getPrimaryJob() {
		return primaryJob;
	}

	public AbstractJob2 getSecondaryJob() {
		return secondaryJob;
	}

	/**
	 * Registering the listener here is what lets onJobStateChanged clear this slot when the job
	 * ends; the same holds for the secondary slot.
	 */
	protected void setPrimaryJob(AbstractJob2 primaryJob) {
		this.primaryJob = primaryJob;
		primaryJob.addCallback(this);
	}

	protected void setSecondaryJob(AbstractJob2 secondaryJob) {
		this.secondaryJob = secondaryJob;
		secondaryJob.addCallback(this);
	}

	/**
	 * Writes the external data into the cache, creating the entry if needed, then pins it;
	 * flushCache is the step that unpins it.
	 */
	public synchronized void writeData(ExternalFileSource externalFileSource, EncodedDataFile externalFile) throws IOException {
		try {
			LocalFile cache = getOrCreateCache();
			cache.updateFrom(externalFileSource, externalFile, false);
			cache.setPinned(true, false);
		} catch(LocalInvalidException e) {
			writeData(externalFileSource, externalFile);  // retry with a fresh cache
		}
	}

	public void onJobProgress(AbstractJob2 job, int total, int done) {        
	}

	/**
	 * Clearing an ended job makes getPrimaryJob return null, which subclasses read as the signal
	 * that a new job may be created. Jobs are matched by identity, secondary slot first.
	 */
	public void onJobStateChanged(AbstractJob2 job, EJobState newState, FeedbackException reason) {
		if (newState.hasEnded()) {
			if (job == secondaryJob) {
				secondaryJob = null;
			} else if (job == primaryJob) {
				primaryJob = null;
			}
		}
	}

	/**
	 * Unpins the local cache, if there is one.
	 */
	public void flushCache() {
		try {
			LocalFile cache = getOrOpenCache();
			if(cache!=null) {
				cache.setPinned(false, false);
			}
		} catch(LocalInvalidException e) {
		}
	}

	/**
	 * Unpins the cache before answering true; subclasses fall back to this when they queue no job
	 * of their own.
	 */
	public boolean requestDownload(KeyKey keys, int timeout) throws IOException {
		flushCache();
		return true;
	  }

	public LocalFile getCache() {
		return cache;
	}

	/**
	 * Zero when no cache entry exists.
	 */
	public long getCachedSize() {
		LocalFile cache = getOrOpenCache();
		if(cache==null) return 0;
		return cache.getDataSize();
	}
	
	/**
	 * Synchronized so the null-or-invalid check and the refetch happen as one step; returns null
	 * when the factory has no entry for this chunk.
	 */
	public synchronized LocalFile getOrOpenCache() {
		if(cache==null || !cache.isValid()) {
			cache = cacheFactory.fetch(getContent());
		}
		return cache;
	}

	public synchronized LocalFile getOrCreateCache() {
		if(cache==null || !cache.isValid()) {
			cache = cacheFactory.fetch(getContent());
			if(cache==null) {
				cache = createCache(cacheFactory);
			}
		}
		return cache;
	 }

	/**
	 * Needs open() first, as the asserts check. If data at startPos is ready, a partial read
	 * recurses for the rest: 60 of 100 bytes continues at startPos+60 for 40 bytes. Otherwise a
	 * preload job is opened just past what was read. If data is not ready, a job is opened and the
	 * call waits up to timeout ms. The remainder recursion then gets the timeout minus the time
	 * already spent.
	 */
	public final int read(AbstractJob2[] jobs, KeyKey keyUsed, SymmetricKey key, byte[] buf,
			long startPos, int offset, int length, int timeout)
			throws IOException, InterruptedException, TimeoutException {
		assert(cache!=null);
		assert(cache.isOpen());
		AbstractJob2 job = null;
		try {
			if(cache.isReady(startPos)) {
				int read = cache.read(key, buf, startPos, offset, length);
				if(read<length && read>0) {
					return read+read(jobs, keyUsed, key, buf, startPos+read, offset+read, length-read, timeout);
				}
				job = openJob(keyUsed, cache, startPos+read, true);
				return read;
			} else {
				job = openJob(keyUsed, cache, startPos, false);
				try {
					long startTime = MonotonicClock.elapsedMillis();
					cache.waitUntilComplete(job, timeout, startPos);
					int read = cache.read(key, buf, startPos, offset, length);
					int delay = (int)(MonotonicClock.elapsedMillis() - startTime);
					if(read<length) {
						return read+read(jobs, keyUsed, key, buf, startPos+read, offset+read, length-read, timeout-delay);
					}
					return read;
				} catch(PatienceOverException e) {
				  // The TimeoutException's cause is the job's status error, or the patience
				  // exception itself when openJob returned null.
				  String message = "Read request timed out, data not here, patience was: "+timeout;
					TimeoutException toe;
					if(job==null) {
						toe = new TimeoutException(message);
						toe.initCause(e);
					} else {
						message+=", download: "+job+": "+job.getStatus();
						toe = new TimeoutException(message);
						toe.initCause(job.getStatus().getError());
					}
					
					throw toe;
				}
			}
		} finally {
			// The job opened by this call is reported through jobs[0] even when the read
			// throws.
			if(job!=null && jobs!=null) {
				// Finally blocks run innermost first, so after recursive reads jobs[0] holds the
				// job of the outermost frame that opened one. Frames that took the ready path
				// leave job null and do not overwrite it.
				jobs[0] = job;
			}
		}
	}

	/**
	 * Returns the job that will fetch data from startPos, or null when none is opened; preload is
	 * true when the call was already served from the cache.
	 */
	protected abstract AbstractJob2 openJob(KeyKey keyUsed, LocalFile cache, long startPos, boolean preload) throws AlreadyHereDownloadException, NoMoreConcurrentDownloadsAllowed;

	public abstract LocalFile createCache(FileCache cacheFactory);

	/**
	 * False when there is no cache entry.
	 */
	public boolean isComplete() {
		LocalFile cache = getOrOpenCache();
		if(cache!=null && cache.isComplete()) return true;
		return false;
	}

	/**
	 * Creates the entry if needed, so later read and close calls find a non-null cache.
	 */
	public void open() throws IOException {
		cache = getOrCreateCache();
		cache.open(false);
	}

	public void close() throws IOException {
		cache.close();
	}

	/**
	 * Does nothing while no cache entry exists; it never creates one.
	 */
	public synchronized void addFile(File file, SymmetricKey content) {
		try {
			LocalFile localFile = getOrOpenCache();
			if(localFile != null) {
				localFile.setFile(new ExternalFileSource(file, content));
			}
		} catch(IOException e) {
			// file could not be added ... silently ignored
		}
	}
}
