/*
 * Handles signed chunks whose data goes into a partial cache entry. It decides whether to queue
 * upload jobs with the sync manager or to serve reads through transfer-pool download jobs.
 * requestDownload and startDownload fetch the fragment list, measure availability with a
 * PeerAvailability, and install a ServerUpload or NodeUpload as the primary job. openJob keeps one
 * secondary download job for reads. Job state changes come back through onJobStateChanged, which
 * either prefetches after a finished job or reports the job's fragment snapshot to the list cache.
 */
package app.transfer;

import app.cache.FileCache;
import app.content2.ContentService;
import app.backup.NodeTable;
import app.job.AbstractJob;
import app.job.AbstractJob2;
import app.job.ElementKeyPair;
import app.logging.ErrorReporter;
import app.upload.NodeUpload;
import app.upload.ServerUpload;
import app.upload.UploadJob;
import app.upload2.UploadManager;
import preferences.Settings;
import fragments.FragmentList;
import fragment.FragmentSnapshot;
import services.ServiceLocator;
import chunk.SignedChunk;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.domain.content.cache.data.LocalFile;
import com.lanladex.domain.content.cache.data.PartialCacheEntry;
import com.lanladex.domain.content.filecontent.exception.ContentUnavailableDownloadException;
import com.lanladex.domain.content.filecontent.exception.FileAlreadyUploadedException;
import com.lanladex.domain.content.filecontent.exception.FileNotHereUploadException;
import com.lanladex.domain.content.filecontent.exception.NoMoreConcurrentDownloadsAllowed;
import com.lanladex.domain.content.remote.download.job.FileDownloadJob;
import com.lanladex.domain.content.remote.queue.EJobState;
import com.lanladex.domain.content.remote.queue.EReasonNotRunning;

import java.io.IOException;

public class FileContent extends CachedContent {
	public FileContent(FileCache cache, SignedChunk content) {
		super(cache, content);
	}

	/**
	 * The superclass runs first, so an ended job is already cleared from its slot. Jobs that can
	 * start trigger prefetchRemainder once FINISHED. Every other job is cast to UploadJob and
	 * reports its fragment snapshot on each state except RUNNING.
	 */
	public void onJobStateChanged(AbstractJob2 job, EJobState newState, FeedbackException reason) {
		assert(job instanceof AbstractJob);
		super.onJobStateChanged(job, newState, reason);
		if(job.canStart()) {
			if(newState==EJobState.FINISHED) {
				if(ContentService.rootKey==null) {
					// the remainder is only prefetched while no root key is set
					try {
						prefetchRemainder(job);
					} catch(InterruptedException e) {
						Thread.currentThread().interrupt();  // ignore the exception, but preserve the interrupted status
					}
				}
			}
		} else if(newState!=EJobState.RUNNING) {
				// The view is updated for server uploads and for every job that has ended, except
				// one the user aborted: no other upload follows that.
				boolean updateView = (job instanceof ServerUpload || newState.hasEnded())
						&& ((AbstractJob) job).getStatus().getReason() != EReasonNotRunning.ABORTED_BY_USER;
				requestFragments(job.getKeys(), ((UploadJob)job).createSnapshot(), updateView);
		}
	}

	/**
	 * A NullPointerException from the service chain is reported instead of thrown, and the visitor
	 * is then never called.
	 */
	public void visit(final ContentVisitor visitor) {
		try {
			ServiceLocator.getContentServices().getListCache().checkOnline(new RegistrationCallback(this, visitor), ((SignedChunk)getContent()).getHashKey());
		} catch(NullPointerException e) {
			ErrorReporter.reportError(e);
		}
	}

	/**
	 * Acts only when the cache is complete, the job has at least one key, the chunk exceeds
	 * 1048576 bytes and the sync queue has capacity. It then calls requestDownload with the job's
	 * first key and a timeout of 1.
	 */
	private void prefetchRemainder(AbstractJob2 job) throws InterruptedException {
		PartialCacheEntry cache = getOrOpenCache();
		if(cache!=null && cache.isComplete()) {
			KeyKey latestReference[] = job.getKeys();
			if(latestReference.length>0 && ((SignedChunk)getContent()).getSize() > 1048576L) {
				UploadManager queue = ServiceLocator.getContentServices().getSyncManager();
				if(queue.hasCapacity()) {
					try {
						requestDownload(latestReference[0], 1);
					} catch(IOException e) {
						// don't care ...
					}
				}
			}
		}
	}

	/**
	 * Registers one key pair built from the signature's primary key and the name key;
	 * RegisterCallback receives the result.
	 */
	public void register(AbstractSignedMessage signatureAsLink, KeyKey nameKey, long changeTime) {
		ElementKeyPair references[] = new ElementKeyPair[] { new ElementKeyPair(signatureAsLink.getPrimaryKey(), nameKey, (byte) 1) };
		ServiceLocator.getContentServices().getListCache().register(new RegisterCallback(this, nameKey, references, changeTime, signatureAsLink), references, (SignedChunk)getContent(), changeTime, signatureAsLink);
	}

	/**
	 * An empty snapshot is not reported at all.
	 */
	protected void requestFragments(KeyKey forKeys[], FragmentSnapshot available, boolean storeFragments) {
		if(!available.isEmpty()) {
			ServiceLocator.getContentServices().getListCache().reportFragments(new FragmentListCallback(this, forKeys, available, storeFragments), ((SignedChunk)getContent()).getHashKey(), available, getRegistrationSignature());
		}
	}

	protected AbstractSignedMessage getRegistrationSignature() {
		return ServiceLocator.getMetaService().getSignatureProvider();
	}

	/**
	 * Only chunks without a signature can be fetched; a signed chunk is reported as an error and
	 * refused with ContentUnavailableDownloadException.
	 */
	public FragmentList fetchDownload(boolean forceHere, KeyKey... refs) throws IOException {
		if(((SignedChunk) getContent()).getSignature()==null) {
			return ServiceLocator.getContentServices().getListCache().fetchFragments((SignedChunk)getContent(), refs, forceHere);
		} else {
			ErrorReporter.reportErrorWithComment("Someone tried to open "+ArrayUtil.toString(refs)+" which is an old file "+getContent(), new Exception());
			throw new ContentUnavailableDownloadException("Downloading this file is not supported any more. It has been created with an early alpha version of Lanladex and its owner hasn't logged since 2007. If you need it, try contacting its owner. Thank you for your understanding.");
		}
	}

	public PeerAvailability newCheckHandler(FragmentList fragments) {
		NodeTable history = Settings.getInstance().getNodeTable();
		return new PeerAvailability(history, ((SignedChunk) getContent()).getHashKey(), fragments, ((SignedChunk) getContent()).getContent());
	}

	/**
	 * Answers false when the sync queue has no capacity, or when a job was queued or already
	 * exists. Otherwise the answer comes from the superclass, which unpins the cache and returns
	 * true. With enough fragments and the chunk nearly available, nothing is queued. An existing
	 * primary job only gains the key, and only when it is a NodeUpload. Without enough fragments a
	 * ServerUpload is queued. With enough fragments but not nearly available, a NodeUpload is
	 * queued only when the fragments are available within timeout.
	 */
	public synchronized boolean requestDownload(KeyKey keys, int timeout) throws IOException {
		UploadManager queue = ServiceLocator.getContentServices().getSyncManager();
		if(queue.hasCapacity()) {
			FragmentList fragments = fetchDownload(false, new KeyKey[] {keys});
			PeerAvailability stats = newCheckHandler(fragments);
			boolean hasFragment = stats.hasEnoughWithDelay(0);
			if(stats.isNearlyAvailable() && hasFragment) {
				return super.requestDownload(keys, timeout);
			} else {
				AbstractJob2 job = getPrimaryJob();
				if(job==null) {
					try {
						if(!hasFragment) {
							ServerUpload download = new ServerUpload((SignedChunk) getContent(), getOrOpenCache(), fragments, MonotonicClock.elapsedMillis(), keys);
							setPrimaryJob(download);
							queue.addItem(download);
							return false;
						} else if(fragments.isAvailableWithin(timeout)) {
							NodeUpload upload = new NodeUpload((SignedChunk) getContent(), getOrOpenCache(), fragments, keys);
							queue.addItem(upload);
							assert(job==null);
							setPrimaryJob(upload);
							super.requestDownload(keys, timeout);
							return false;
						} else {
							return super.requestDownload(keys, timeout);
						}
					} catch(FileNotHereUploadException e) {
						// A FileNotHereUploadException from building either upload falls back to
						// the superclass answer.
						return super.requestDownload(keys, timeout);
					}
				} else {
					if(job instanceof NodeUpload) {
						((NodeUpload)job).addKey(keys);
					}
					return false;
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * With no primary job, enough fragments already present raises FileAlreadyUploadedException.
	 * Otherwise the fragment list seeds a new ServerUpload whose position is
	 * registrationChangeTime. An existing job that can start also raises that exception; one that
	 * cannot gains the key and the new position and is returned again.
	 */
	public synchronized AbstractJob2 startDownload(KeyKey keys, long registrationChangeTime) throws IOException {
		AbstractJob2 current = getPrimaryJob();
		if(current==null) {
			FragmentList fragments = fetchDownload(false, keys);
			PeerAvailability stats = newCheckHandler(fragments);
			if(stats.hasEnoughWithDelay(0)) {
				throw new FileAlreadyUploadedException();
			}
			ServerUpload upload = new ServerUpload((SignedChunk) getContent(), getOrOpenCache(), fragments, registrationChangeTime, keys);
			UploadManager queue = ServiceLocator.getContentServices().getSyncManager();
			setPrimaryJob(upload);
			queue.addItem(upload);
			return upload;
		} else {
			if(current.canStart()) throw new FileAlreadyUploadedException();
			current.addKey(keys);
			current.setPosition(registrationChangeTime);
			return current;
		}
	}

	/**
	 * Partial entry keyed by the chunk's hash key and sized from the chunk.
	 */
	public PartialCacheEntry createCache(FileCache cacheFactory) {
		return new PartialCacheEntry(cacheFactory, ((SignedChunk)getContent()).getHashKey(), ((SignedChunk)getContent()).getContent(), ((SignedChunk)getContent()).getSize());
	}

	/**
	 * A ClassCastException means the factory holds a different kind of entry under this hash key.
	 * That entry is reported and deleted and null is returned, so callers must handle null.
	 */
	public synchronized PartialCacheEntry getOrOpenCache() {
		try {
			return (PartialCacheEntry) super.getOrOpenCache();
		} catch(ClassCastException e) {
			LocalFile cache = super.getOrOpenCache(); // get already existing cache for this key
			ErrorReporter.reportErrorWithComment("Hashkey conflict: "+getContent()+", "+((SignedChunk)getContent()).getSize()+", "+cache, e);
			cacheFactory.deleteQuietly(cache);
			return null;
		}
	}

	/**
	 * Unlike getOrOpenCache, a conflicting entry type surfaces here as a ClassCastException.
	 */
	public PartialCacheEntry getOrCreateCache() {
		return (PartialCacheEntry) super.getOrCreateCache();
	}

	/**
	 * A negative available length for the block from startPos means no job is opened and null is
	 * returned. Otherwise the transfer pool gets the current secondary job. A different returned
	 * job replaces it, which also registers this object as its listener.
	 */
	protected AbstractJob2 openJob(KeyKey knownKey, LocalFile cache, long startPos, boolean preload) throws NoMoreConcurrentDownloadsAllowed {
		// block size: a tenth of the file, bounded to 500000..5000000 bytes
		long blockSize = Math.max(500000L, Math.min(5000000L, ((SignedChunk) getContent()).getSize()/10L));
	    // A 20000000-byte file gives a 2000000-byte block; a 1000000-byte file gets the 500000
	    // floor and a 100000000-byte file the 5000000 cap.
	    long endPos = startPos+blockSize;
	    int length = ((PartialCacheEntry)cache).getAvailableLength(startPos, endPos);
	    if(length>=0) {
			AbstractJob2 current = getSecondaryJob();
			FileDownloadJob download = ServiceLocator.getContentServices().getTransferPool().openDownload(this, (FileDownloadJob) current, knownKey, length, null);
			if(current!=download) {
				setSecondaryJob(download);
			}
			return download;
	    }
	    return null;
	}
}
