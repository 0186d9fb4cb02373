/*
 * Holds a job's lifecycle state, the reason it is not running, scheduling and visibility flags and
 * accumulated run time, and ranks jobs by priority. Transitions go through start and setState into
 * applyState, which keeps the run time current; once a state has ended, setState ignores further
 * changes. Only hidden, reason, state, elapsed and scheduled are written by getBodySize and read
 * back by getSizeHint; next run time, run start, delay and failure stay in memory.
 */
package app.job;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.FormatUtils;
import com.lanladex.common.tools.MonotonicClock;
import com.lanladex.domain.content.remote.download.job.ReactiveBandwidthControl;
import com.lanladex.domain.content.remote.queue.EJobState;
import com.lanladex.domain.content.remote.queue.EReasonNotRunning;
import com.lanladex.domain.content.remote.queue.JobStoppedException;

import java.nio.ByteBuffer;

public class JobStatus extends SerialObject
  implements JobStatusView, Cloneable
{
  private EJobState state;
  private EReasonNotRunning reason;
  private boolean scheduled;
  private boolean hidden;
  private long elapsed;
  private transient long nextRunTime;
  private transient long runStartTime = 0L;
  private transient long delay;
  private transient JobStoppedException failure;

  public JobStatus(long runTime)
  {
    this.nextRunTime = runTime;
    this.delay = 0L;
    this.elapsed = 0L;
    this.state = EJobState.RESTING;
    this.reason = EReasonNotRunning.NOT_YET_STARTED;
  }

  public synchronized void start()
  {
    try {
      // Only RESTING can start; any other state raises JobStoppedException with the current state,
      // reason and failure.
      if (this.state == EJobState.RESTING)
        applyState(EJobState.RUNNING);
      else
        throw new JobStoppedException(this.state, this.reason, this.failure);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public synchronized void setState(EJobState newState, EReasonNotRunning newReason, JobStoppedException errorReason)
  {
    assert (newState != EJobState.RUNNING);
    if (!this.state.hasEnded())
    {
      applyState(newState);
      this.reason = newReason;
      this.failure = errorReason;
      this.elapsed = getElapsedTime();
      // A non-ending stop other than preemption delays the next run by the reason's retry
      // interval; a preempted job keeps its run time.
      if ((!newState.hasEnded()) && (newReason != EReasonNotRunning.PREEMPTED))
        this.nextRunTime = (MonotonicClock.elapsedMillis() + newReason.getRetryInterval());
    }
  }

  public void setHidden(boolean hidden)
  {
    this.hidden = hidden;
    // Hiding drops the scheduled flag, so isHidden holds until schedule is called again.
    if (hidden)
      this.scheduled = false;
  }

  public final EReasonNotRunning getReason()
  {
    return this.reason;
  }

  public boolean isScheduled()
  {
    return this.scheduled;
  }

  public synchronized void clearReason(EReasonNotRunning r)
  {
    // Only a matching reason is cleared; the job then becomes runnable immediately.
    if (r == this.reason) {
      assert (!isRunning());
      this.reason = EReasonNotRunning.NOT_YET_STARTED;
      this.nextRunTime = MonotonicClock.elapsedMillis();
    }
  }

  public boolean isNotPaused()
  {
    return this.reason != EReasonNotRunning.PAUSED_BY_USER;
  }

  public long getWaitTime()
  {
    return isNotPaused() ? this.nextRunTime - MonotonicClock.elapsedMillis() : 9223372036854775807L;
  }

  public synchronized void schedule(long position)
  {
    this.scheduled = true;
    this.delay = position;
    // The position becomes the next run time only for a RESTING job; otherwise it is just kept as
    // delay.
    if (this.state == EJobState.RESTING) {
      this.nextRunTime = position;
      this.reason = EReasonNotRunning.NOT_YET_STARTED;
    }
  }

  public synchronized double getPriority(long time, long sizeInBytes) {
    // Bands: 0 when paused, 1 plus time over run time before the run time (500 against 1000 gives
    // 1.5), 4 and up when scheduled, 2 when hidden, otherwise between 3 and 4.
    if (this.reason == EReasonNotRunning.PAUSED_BY_USER) {
      return 0.0D;
    }
    if (time < this.nextRunTime)
      return 1.0D + (double)time / this.nextRunTime;
    if (this.scheduled) {
      return 4.0D + (double)this.delay / time / 10.0D;
    }
    if (this.hidden) {
      return 2.0D;
    }
    return 3.0D + computeSizeFactor(sizeInBytes) + computeAgeWeight(time, this.nextRunTime);
  }

  private double computeSizeFactor(long sizeInBytes)
  {
    // Size enters by bit length clamped to 18..32, with integer division before the final /10.0: 1
    // MiB has bit length 21, giving (3*100)/150 = 2 and a factor of 0.7; 32 or more gives 0.
    int weight = 64 - Long.numberOfLeadingZeros(sizeInBytes); int clampedWeight = Math.max(18, Math.min(32, weight));
    return 0.9D - (clampedWeight - 18) * 100 / 150 / 10.0D;
  }

  public double computeAgeWeight(long currentTime, long nextRunTime) {
    assert (currentTime >= nextRunTime);
    // With currentTime >= nextRunTime the weight lies between about 0.081 and 0.09; run time 1000
    // at time 2000 gives 0.09 - 0.5/110, about 0.0855.
    return 0.09D - (double)nextRunTime / currentTime / 110.0D;
  }

  public synchronized long getNextRunTime()
  {
    return isNotPaused() ? this.nextRunTime : 9223372036854775807L;
  }

  public EJobState getState()
  {
    return this.state;
  }

  public boolean isRunning()
  {
    return this.state == EJobState.RUNNING;
  }

  private synchronized void applyState(EJobState newState)
  {
    assert (!this.state.hasEnded());
    // Entering RUNNING records the start time and clears the reason; leaving it folds the current
    // run into elapsed.
    if (newState == EJobState.RUNNING) {
      this.runStartTime = MonotonicClock.elapsedMillis();
      this.reason = null;
    }
    else {
      this.elapsed = getElapsedTime();
    }
    this.state = newState;
  }

  public long getElapsedTime()
  {
    // While running, the current run is added: 5000 ms banked, started at 10000, now 12000 gives
    // 7000.
    return isRunning() ? MonotonicClock.elapsedMillis() - this.runStartTime + this.elapsed : this.elapsed;
  }

  public boolean isHidden()
  {
    return (this.hidden) && (!this.scheduled);
  }

  @Override
  public JobStatus clone()
  {
    try {
      return (JobStatus)super.clone();
    } catch (CloneNotSupportedException e) {
      throw new ApplicationRuntimeException(e);
    }
  }

  public FeedbackException getError()
  {
    // Only FAILED yields an error, captioned by the object's runtime type; other states return
    // null.
    if (getState() == EJobState.FAILED) {
      String caption = this instanceof ReactiveBandwidthControl ? Messages.getString("Error.ItemDownloadBundle.0") : Messages.getString("Error.upload");

      return new FeedbackException(caption, this.failure);
    }
    return null;
  }

  public boolean hasEnded()
  {
    return getState().hasEnded();
  }

  public String getDescription()
  {
    // Starts at the failed text so any unlisted state falls back to it; RESTING is split by
    // whether the reason is NOT_YET_STARTED.
    String propName = "JobState.Failed";
    switch (this.state) {
    case RUNNING:
      propName = "JobState.Running";
      break;
    case RESTING:
      propName = this.reason == EReasonNotRunning.NOT_YET_STARTED ? "JobState.NotYetStarted" : "JobState.Resting";

      break;
    case FINISHED:
      propName = "JobState.Finished";
      break;
    case FAILED:
      propName = "JobState.Failed";
    }

    return Messages.getString(propName);
  }

  @Override
  public String toString()
  {
    String text = this.state.toString().toLowerCase();
    EReasonNotRunning reason = this.reason;
    if (reason != null)
      text = text + " (" + reason.toString().toLowerCase().replace('_', ' ') + ")";

    JobStoppedException failure = this.failure;
    if ((failure != null) && (failure.getMessage() != null))
      text = text + " (" + failure.getMessage() + ")";

    if (isNotPaused() && (getNextRunTime() > MonotonicClock.elapsedMillis()))
      text = text + " (scheduled for " + FormatUtils.formatTime(MonotonicClock.toSharedTime(getNextRunTime())) + ")";

    return text;
  }

  @Override
  public short getType()
  {
    return 1209;
  }

  /**
   * Leaves state and reason null until getSizeHint reads them from a buffer.
   */
  public JobStatus()
  {
  }

  @Override
  public int getSizeHint(ByteBuffer buff)
  {
    // Reads a count byte, then per block a length and field id; known ids fill their field,
    // unknown ones go to addBlock. The extra 1 counts the count byte.
    int byteCount = super.getSizeHint(buff);
    byte fieldCount = buff.get();
    for (int i = 0; i < fieldCount; i++) {
      int length = BufferCodec.readSerialized(buff);
      int field = buff.getInt();
      int pos = buff.position();
      switch (field) {
      case 2054367440:
        this.reason = EReasonNotRunning.createFromData(buff);
        break;
      case 109757585:
        this.state = EJobState.createFromData(buff);
        break;
      case -1217487446:
        this.hidden = BufferCodec.readBoolean(buff);
        break;
      case -1637031965:
        this.scheduled = BufferCodec.readBoolean(buff);
        break;
      case -2040395214:
        this.elapsed = BufferCodec.readLong(buff);
        break;
      default:
        addBlock(buff, length, field, byteCount);
      }
      readBlock(buff, pos, length, field);
    }
    return byteCount + 1;
  }

  @Override
  public int getBodySize(ByteBuffer buff)
  {
    int byteCount = super.getBodySize(buff);
    byte blockCount = 0;
    // Reserves the count byte that writeBlocks fills; hidden, elapsed and scheduled are always
    // written, reason and state only when non-null, so a running status, whose reason is null,
    // writes four blocks.
    int blockStartBytes = reserveByte(buff);
    blockCount++;
    int pos = reserveLengthField(buff, -1217487446);
    BufferCodec.putBoolean(this.hidden, buff);
    patchLength(buff, pos);
    if (this.reason != null) {
      blockCount++;
      pos = reserveLengthField(buff, 2054367440);
      this.reason.toBytes(buff);
      patchLength(buff, pos);
    }
    if (this.state != null) {
      blockCount++;
      pos = reserveLengthField(buff, 109757585);
      this.state.toBytes(buff);
      patchLength(buff, pos);
    }
    blockCount++;
    pos = reserveLengthField(buff, -2040395214);
    BufferCodec.putLong(this.elapsed, buff);
    patchLength(buff, pos);
    blockCount++;
    pos = reserveLengthField(buff, -1637031965);
    BufferCodec.putBoolean(this.scheduled, buff);
    patchLength(buff, pos);
    writeBlocks(buff, blockCount, blockStartBytes, byteCount);
    return byteCount + 1;
  }

  // Rethrows any exception, checked or not, without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }
}
