/*
 * Base for jobs that send a chunk's fragments. The constructor checks that the cached file is
 * complete and builds the availability and progress helpers over the cloned upload list. load
 * creates the fragment producer and upload queue, doRun then chooses between finishing, waiting
 * and producing, and unload tears the producer and queue down again. Subclasses supply the pause
 * test and how fragments are produced and enqueued, and results come back through finishFragment.
 */
package app.upload;

import app.backup.NodeTable;
import chunk.SignedChunk;
import com.lanladex.common.data.FragmentationParameters;
import com.lanladex.common.data.NodeId;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.CouldNotConnectException;
import com.lanladex.common.exception.NotConnectedException;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.domain.content.cache.data.HashCheckFailedException;
import com.lanladex.domain.content.cache.data.LocalFile;
import com.lanladex.domain.content.cache.data.PartialCacheEntry;
import com.lanladex.domain.content.filecontent.exception.FileNotHereUploadException;
import com.lanladex.domain.content.remote.queue.EJobState;
import com.lanladex.domain.content.remote.queue.EReasonNotRunning;
import com.lanladex.domain.content.remote.queue.JobStoppedException;
import com.lanladex.domain.content.remote.upload.production.CannotProduceMoreException;
import com.lanladex.domain.content.remote.upload.production.FragmentProducer;
import com.lanladex.domain.content.remote.upload.production.ProducedFragment;
import core.Environment;
import preferences.Settings;
import fragments.FragmentList;
import fragment.FragmentSlot;
import fragment.UploadSnapshot;
import app.job.AbstractJob;
import app.job.JobStatus;
import lombok.SneakyThrows;
import app.transfer.Content;
import app.transfer.PeerAvailability;
import upload.worker.UploadQueue;

import java.io.IOException;
import java.util.HashSet;

/** Base class of jobs that upload the fragments of a chunk. */
public abstract class UploadJob extends AbstractJob {
  private FragmentList sourceBlocks;
  protected PeerAvailability uploadHelper;

  protected FragmentList blocks;
  protected FragmentProducer fragmentProducer;
  protected UploadQueue jobRunner;
  private UploadProgress progressTracker;

  private boolean initialized = false;
  private long startTime;

  /**
   * Instantiates an upload job capable of producing the given list of blocks,
   * and sending the blocks in the required list.
   */
  public UploadJob(SignedChunk chunk, PartialCacheEntry cacheEntry, JobStatus status,
      FragmentList sourceBlocks, FragmentList uploadBlocks, KeyKey... serialKey)
      throws FileNotHereUploadException {
    super(chunk, cacheEntry, status, serialKey);
    // The status is hidden when the source already stores at least M fragments of the chunk.
    status.setHidden(sourceBlocks.getStoredCount() >= chunk.getContent().getM());
    this.sourceBlocks = sourceBlocks;
    this.blocks = uploadBlocks.clone();
    // A missing or incomplete cache entry stops construction. The exception carries the entry's
    // path, or null when there is no entry.
    if (cacheEntry == null || !cacheEntry.isComplete()) {
      throw new FileNotHereUploadException(cacheEntry == null ? null
          : cacheEntry.getPath(null));
    } else {
      assert chunk.getHashKey().equals(cacheEntry.getKey()) : chunk.getHashKey()
          + ", " + cacheEntry.getKey() + ", " + chunk.getSize() + ", " + cacheEntry.getSize();
    }
    NodeTable source = Settings.getEnvironment().getNodeTable();
    FragmentationParameters content = ((SignedChunk) getReference()).getContent();
    uploadHelper = new PeerAvailability(source, chunk.getHashKey(), this.blocks, content);
    progressTracker = new UploadProgress(source, content.getM(), this.blocks);
    init();
  }

  /**
   * The fields are nulled so a second unload does nothing and the next load builds new ones.
   */
  @Override protected void unload() {
    if (fragmentProducer != null) {
      fragmentProducer.dispose();
      fragmentProducer = null;
    }
    if (jobRunner != null) {
      jobRunner.abort();
      jobRunner = null;
    }
  }

  @Override public void dispose() {
    // A failure to delete the producer's cached files is ignored so that the base dispose still
    // runs.
    try {
      if (fragmentProducer != null) {
        fragmentProducer.deleteCachedFiles();
      }
    } catch (IOException e) {
      // ignore
    }
    super.dispose();
  }

  @Override public int getProgress() {
    // The result is truncated: a fraction of 0.456 reads as 45.
    return progressTracker == null ? 0 : (int)(progressTracker.getFraction() * 100);
  }

  @Override public long getBytesDone() {
    return progressTracker == null ? 0 : (long)(((SignedChunk)getReference()).getSize() * progressTracker.getFraction());
  }

  public PeerAvailability getUploadHelper() {
    return uploadHelper;
  }

  /**
   * Finishes the job once the queue is idle and the upload is paused; otherwise
   * produces fragments unless paused.
   */
  @SneakyThrows
  @Override protected void doRun() {
    // The finish test comes first, so a paused job with an idle queue ends as FINISHED instead of
    // checking the deadline.
    if (jobRunner.isIdle() && isPaused()) {
      throw new JobStoppedException(EJobState.FINISHED);
    }
    // A paused job with work still queued only checks the queue's deadline.
    if (isPaused()) {
      jobRunner.checkDeadline();
    } else {
      try {
        jobRunner.throwIfStopped();
        produceFragments();
        // waitInterval is set only after a production round returns without throwing.
        waitInterval = 500;
      } catch (CouldNotConnectException e) {
        // Connection problems put the job to rest as offline, while I/O errors and running out of
        // fragments fail it.
        throw new JobStoppedException(EJobState.RESTING, EReasonNotRunning.FORCED_BECAUSE_OFFLINE, e);
      } catch (IOException e) {
        throw new JobStoppedException(EJobState.FAILED, EReasonNotRunning.IO_EXCEPTION, e);
      } catch (CannotProduceMoreException e) {
        throw new JobStoppedException(EJobState.FAILED, null, e);
      } catch (NotConnectedException e) {
        throw new JobStoppedException(EJobState.RESTING, EReasonNotRunning.FORCED_BECAUSE_OFFLINE, e);
      }
    }
  }

  protected abstract boolean isPaused();
  protected abstract void produceFragments() throws CannotProduceMoreException, IOException, InterruptedException, NotConnectedException;

  @Override protected void load() {
    // The integrity check runs only while initialized is false.
    if (!initialized) {
      checkIntegrity();
    }
    Environment settings = Settings.getEnvironment();
    fragmentProducer = new FragmentProducer(settings.getFragmentStore(), settings.getNodeTable(), blocks, getCache(),
      ((SignedChunk)getReference()).getContent(), active, isServer());
    // load must run before doRun, which uses jobRunner without a null check.
    jobRunner = new UploadQueue(settings.getWorkerPool(), this);
    startTime = MonotonicClock.elapsedMillis();
  }

  @SneakyThrows
  private void checkIntegrity() {
    // Only marked chunks are checked. On a hash mismatch, the found and expected keys are linked
    // before the job fails.
    if (((SignedChunk) getReference()).isMarked()) {
      LocalFile cache = getCache();
      try {
        cache.checkIntegrity();
      } catch (HashCheckFailedException e) {
        Content.linkKeys(e.getFound(), e.getExpected());
        throw new JobStoppedException("Hash check failed for " + this
          + ", found: " + e.getFound() + ", expected: " + e.getExpected(), EJobState.FAILED, e);
      } catch (IOException e) {
        throw new JobStoppedException("Integrity check failed for " + this, EJobState.FAILED, e);
      }
    }
  }

  public abstract boolean isServer();

  @Override public boolean canStart() {
    return false;
  }

  public UploadSnapshot createSnapshot() {
    // The snapshot gets the source list and a new clone of the upload list.
    return new UploadSnapshot(sourceBlocks, blocks.clone());
  }
  
  public void finishFragment(ProducedFragment fragment, NodeId target, boolean received) {
    // A received fragment completes its slot, advances progress and notifies listeners; otherwise
    // the fragment is released for that target.
    if (received) {
      FragmentSlot slot = blocks.completeFragment(fragment, true);
      progressTracker.onFragment(slot);
      notifyProgressChanged();
    } else {
      blocks.releaseFragment(fragment, target, true);
    }
  }

  public HashSet collectHashes() {
    HashSet result = new HashSet();
    blocks.visitSlots(new UploadHashCollector(this, result));
    return result;
  }
}
