/*
 * Uploads a chunk's fragments to a server. It enqueues each produced fragment whose slot is
 * missing or not yet stored, passing true as the enqueue flag, and stops producing once the
 * availability check reports enough at the current worker count. Priority is computed from the
 * bytes still to send.
 */
package app.upload;

import chunk.SignedChunk;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.domain.content.cache.data.PartialCacheEntry;
import com.lanladex.domain.content.filecontent.exception.FileNotHereUploadException;
import com.lanladex.domain.content.filecontent.exception.InconsistentFragmentHashException;
import com.lanladex.domain.content.remote.upload.production.CannotProduceMoreException;
import com.lanladex.domain.content.remote.upload.production.NoFragmentReadyException;
import com.lanladex.domain.content.remote.upload.production.ProducedFragment;
import fragments.FragmentList;
import fragment.FragmentSlot;
import app.job.JobStatus;
import services.ServiceLocator;

import java.io.IOException;

public class ServerUpload extends UploadJob {

  public ServerUpload(SignedChunk chunk, PartialCacheEntry cacheEntry,
      FragmentList source, long started, KeyKey... owners) throws FileNotHereUploadException {
    super(chunk, cacheEntry, new JobStatus(started), source, source, owners);
  }

  public double getPriorityAt(long now) {
    // Remaining bytes are the percent not done times the size per percent, in whole numbers. A
    // size of 1000 at 40 percent gives 60 * 10 = 600, and any size under 100 gives 0.
    long remaining = (100 - getProgress()) * (((SignedChunk) getReference()).getSize() / 100L);
    return getStatus().getPriority(now, remaining);
  }

  protected boolean needsMoreFragments() {
    return !uploadHelper.hasEnoughWithDelay(jobRunner.getWorkerCount());
  }

  @Override protected void produceFragments() throws CannotProduceMoreException,
      IOException, InterruptedException {
    try {
      while (jobRunner.canAcceptWork()) {
        if (needsMoreFragments()) {
          try {
            ProducedFragment fragment = fragmentProducer.nextFragment(ServiceLocator.getContentService()
                .getListCache());
            FragmentSlot slot = blocks.getSlot(fragment);
            boolean enqueued = false;
            try {
              // A fragment is sent when no slot exists for it yet or its slot is not stored;
              // otherwise the finally block disposes it.
              if (slot == null || !slot.isStored()) {
                jobRunner.enqueue(fragment, true);
                enqueued = true;
              }
            } finally {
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
      // As with node uploads, running out of fragments fails the job only if the queue is idle.
      if (jobRunner.isIdle())
        throw e;
    } catch (NoFragmentReadyException e) {
    }
  }

  @Override protected boolean isPaused() {
    // Paused once enough is held with no workers counted.
    return uploadHelper.hasEnoughWithDelay(0);
  }

  @Override public boolean isServer() {
    return true;
  }

  @Override public String toString() {
    return "Server upload " + getName() + " ("+getType()+")";
  }
}
