/*
 * Uploads a chunk's fragments to peer nodes. On each run it produces fragments while the queue
 * accepts work and more are needed, and it enqueues only those whose slot can be sent to the node
 * table. Progress and bytes done always read 0, and priority is computed with no remaining size.
 */
package app.upload;

import chunk.SignedChunk;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.domain.content.cache.data.PartialCacheEntry;
import com.lanladex.domain.content.filecontent.exception.FileNotHereUploadException;
import com.lanladex.domain.content.filecontent.exception.InconsistentFragmentHashException;
import com.lanladex.domain.content.remote.upload.production.CannotProduceMoreException;
import com.lanladex.domain.content.remote.upload.production.NoFragmentReadyException;
import com.lanladex.domain.content.remote.upload.production.ProducedFragment;
import preferences.Settings;
import fragments.FragmentList;
import fragment.FragmentSlot;
import fragment.UploadSnapshot;
import app.job.JobStatus;
import services.ServiceLocator;

import java.io.IOException;

/** Represents an upload of a chunk to a peer node. */
public class NodeUpload extends UploadJob {
  /**
   * Creates a new upload job for sending fragments to a peer based on the
   * block state.
   */
  public NodeUpload(SignedChunk chunk, PartialCacheEntry cacheEntry, FragmentList source,
      KeyKey... keys) throws FileNotHereUploadException {
    super(chunk, cacheEntry, new JobStatus(MonotonicClock.elapsedMillis()), source, source,
        keys);
  }

  protected boolean needsMoreFragments() {
    // More fragments are wanted until peer availability reports it is safe for the delay at the
    // current worker count.
    return !uploadHelper.isSafeForDelay(jobRunner.getWorkerCount());
  }

  @Override
  public int getProgress() {
    return 0;
  }

  @Override
  public long getBytesDone() {
    return 0;
  }

  public double getPriorityAt(long now) {
    JobStatus status = getStatus();
    return status.getPriority(now, 0);
  }

  @Override
  protected void unload() {
    super.unload();
  }

  @Override
  protected void produceFragments() throws CannotProduceMoreException,
      IOException, InterruptedException {
    try {
      while (jobRunner.canAcceptWork()) {
        if (needsMoreFragments()) {
          ProducedFragment fragment = fragmentProducer.nextFragment(ServiceLocator
              .getContentService().getListCache());
          try {
            FragmentSlot slot = blocks.getSlot(fragment);
            boolean enqueued = false;
            try {
              if (slot.canSendTo(uploadHelper.getNodeTable())) {
                jobRunner.enqueue(fragment, false);
                enqueued = true;
              }
            } finally {
              // The finally block disposes the fragment whenever it was not enqueued, whether
              // canSendTo returned false or threw.
              if (!enqueued) {
                fragment.dispose();
              }
            }
          } catch (InconsistentFragmentHashException e) {
            throw new ApplicationRuntimeException(e);
          }
        } else {
          break;
        }
      }
    } catch (CannotProduceMoreException e) {
      // Running out of fragments ends the job only when nothing is still queued; otherwise the
      // call returns and queued fragments keep going. A NoFragmentReadyException just ends this
      // round.
      if (jobRunner.isIdle())
        throw e;
    } catch (NoFragmentReadyException e) {
    }
  }

  @Override
  public UploadSnapshot createSnapshot() {
    UploadSnapshot snapshot = super.createSnapshot();
    // The snapshot is stamped with the version of the node table it was taken against.
    snapshot.setVersion(Settings.getEnvironment().getNodeTable().getVersion());
    return snapshot;
  }

  @Override
  protected boolean isPaused() {
    // Paused once peer availability reports safely available. UploadJob.doRun also treats this as
    // the condition for finishing once the queue is idle.
    return uploadHelper.isSafelyAvailable();
  }

  @Override
  public String toString() {
    return "NodeUpload " + getName();
  }

  @Override
  public boolean isServer() {
    return false;
  }
}
