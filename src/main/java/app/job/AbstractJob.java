/*
 * Runs a job on its own thread while other threads steer it through queued tasks. run loads the
 * job, moves its JobStatus from RESTING to RUNNING, then repeats a preemption check, the queued
 * tasks and one doRun step, sleeping on the status monitor when nothing is queued. While the job
 * runs, stop, fail and changeState only enqueue a StopJobAction, whose exception ends the loop on
 * the job's own thread. The JobStatus instance is the lock for both the state and the task list.
 */
package app.job;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.common.tools.TaskAbortedException;
import com.lanladex.domain.content.cache.data.PartialCacheEntry;
import com.lanladex.domain.content.remote.queue.EJobState;
import com.lanladex.domain.content.remote.queue.EReasonNotRunning;
import com.lanladex.domain.content.remote.queue.JobStoppedException;
import com.lanladex.domain.content.remote.queue.Preemptible;
import com.lanladex.domain.content.remote.queue.QueuedJob;

import app.logging.ErrorReporter;
import services.ServiceLocator;
import chunk.SignedChunk;

import java.util.LinkedList;

public abstract class AbstractJob extends AbstractJob2 implements QueuedJob
{
  /**
   * Loop sleep in milliseconds when nothing is queued; 0 becomes 200, since wait(0) would block
   * until notified.
   */
  protected int waitInterval = 1000;
  protected final JobStatus state;
  private final PartialCacheEntry cache;
  protected boolean active;
  /**
   * Tasks from other threads, guarded by the state monitor; non-null only from after load until
   * run ends, so enqueue drops tasks at any other time.
   */
  private LinkedList pending;

  public AbstractJob(SignedChunk chunk, PartialCacheEntry cache, JobStatus state, KeyKey... keys)
  {
    super(chunk, keys);
    this.cache = cache;
    this.state = state;
    this.active = true;
  }

  protected PartialCacheEntry getCache()
  {
    return this.cache;
  }

  public long getNextRunTime()
  {
    return getStatus().getNextRunTime();
  }

  public void clearReason(EReasonNotRunning reason)
  {
    this.state.clearReason(reason);
  }

  public HashKey getHashKey()
  {
    return ((SignedChunk)getReference()).getHashKey();
  }

  public boolean isRunning()
  {
    return getStatus().isRunning();
  }

  @Override
  public JobStatus getStatus()
  {
    return this.state;
  }

  @Override
  public void setPosition(long position)
  {
    // Scheduling is skipped once the job has ended; the queue and upload manager are woken either
    // way.
    synchronized (this.state) {
      if (!this.state.getState().hasEnded()) {
        this.state.schedule(position);
        notifyStatusChanged();
      }
    }
    ServiceLocator.getContentService().getTransferPool().getQueue().wake();
    ServiceLocator.getUploadManager().wake();
  }

  public final void run(Preemptible preemptible)
  {
    try {
      ErrorReporter.getLogger().info("Starting " + this);
      synchronized (this.state) {
        if (this.state.getState() != EJobState.RESTING)
        {
          return;
        }
      }
      try {
        if (false) {
          throw (JobStoppedException)null;
        }
        load();
        this.pending = new LinkedList();
        // start throws JobStoppedException if the state left RESTING while load ran unlocked; the
        // catch below handles it.
        synchronized (this.state) {
          this.state.start();
          notifyStatusChanged();
        }
        while (true)
        {
          if (preemptible != null) {
            preemptible.checkPreemption();
          }
          processPending();
          doRun();
          synchronized (this.state) {
            // wait releases the monitor so other threads can enqueue, and enqueue's notifyAll
            // wakes the loop early; a non-empty list skips the wait.
            if (this.pending.isEmpty()) {
              if (this.waitInterval == 0) {
                this.waitInterval = 200;
              }
              this.state.wait(this.waitInterval);
            }
          }
        }
      } catch (InterruptedException e) {
        // Shutdown returns the job to RESTING rather than ending it, then restores the interrupt
        // flag and passes the exception on.
        stopWith(new JobStoppedException(EJobState.RESTING, EReasonNotRunning.FORCED_BECAUSE_SHUTDOWN, e));
        Thread.currentThread().interrupt();
        throw e;
      } catch (JobStoppedException e) {
        stopWith(e);
      } catch (RuntimeException e) {
        // A runtime failure from load, doRun or a task fails the job and still propagates.
        stopWith(new JobStoppedException(EJobState.FAILED, null, e));
        throw e;
      } finally {
        unload();
        this.pending = null;
        ErrorReporter.getLogger().info("Ending " + this + ", state " + getStatus());
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public boolean hasEnded() {
    synchronized (this.state) {
      return this.state.hasEnded();
    }
  }

  protected void stopWith(JobStoppedException e)
  {
    synchronized (this.state) {
      // Stops after the job has ended are ignored, so the first terminal state wins.
      if (!this.state.hasEnded())
        applyStop(e);
    }
  }

  protected void applyStop(JobStoppedException e)
  {
    this.state.setState(e.getNewState(), e.getReason(), e);
    if (e.getNewState().hasEnded())
      dispose();
    else
      notifyStatusChanged();
  }

  protected abstract void unload();

  public void enqueue(QueuedTask action)
  {
    synchronized (this.state) {
      if (this.pending != null) {
        this.pending.add(action);
        this.state.notifyAll();
      }
    }
  }

  private void processPending()
  {
    while (true) {
      QueuedTask action = null;
      synchronized (this.state) {
        // Tasks are taken under the lock but performed outside it, in FIFO order; an exception
        // from perform leaves through run's catches.
        action = this.pending.isEmpty() ? null : (QueuedTask)this.pending.removeFirst();
      }
      if (action == null) {
        return;
      }
      action.perform();
    }
  }

  @Override
  public void stop(EReasonNotRunning reason)
  {
    changeState(EJobState.FINISHED, reason, null);
  }

  public final void fail(Exception e)
  {
    changeState(EJobState.FAILED, null, e);
  }

  public void changeState(EJobState newState, EReasonNotRunning reason, Exception errorReason)
  {
    synchronized (this.state) {
      // A running job is stopped only on its own thread, at its next processPending. Otherwise the
      // stop applies at once, unless the job has ended or already rests for the same reason.
      if (this.state.isRunning()) {
        assert (newState != EJobState.RUNNING);
        enqueue(new StopJobAction(this, newState, reason, errorReason));
      }
      else if ((!this.state.hasEnded()) && (reason != this.state.getReason()))
      {
        stopWith(new JobStoppedException(newState, reason, errorReason));
      }
    }
  }

  @Override
  public void execute(ProgressListener listener)
  {
    try {
      synchronized (this.state) {
        try {
          if (getStatus().getReason() == EReasonNotRunning.FORCED_BECAUSE_OFFLINE) {
            throw new FeedbackException(Messages.getString("Error.FragmentedJob.OfflineFailed"));
          }

          long previous = 0L;
          // Each 200 ms pass reports the bytes done since the previous pass: readings of 500 then
          // 1200 give deltas 500 and 700.
          while ((getStatus().getState() == EJobState.RESTING) || (getStatus().getState() == EJobState.RUNNING))
          {
            this.state.wait(200L);
            long current = getBytesDone();
            long delta = current - previous;
            previous = current;
            listener.onProgressBytes(delta);
          }
        }
        catch (TaskAbortedException e)
        {
          stop(EReasonNotRunning.ABORTED_BY_USER);
          throw e;
        }
        // Only FINISHED counts as success; any other end raises the status error.
        if (getStatus().getState() != EJobState.FINISHED)
          throw new FeedbackException(getStatus().getError());
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  protected abstract void load();

  protected abstract void doRun();

  @Override
  public String getType()
  {
    return getStatus().getDescription();
  }

  // Rethrows any exception, checked or not, without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }
}
