/*
 * A queued task that stops its job from the job's own thread.
 */
package app.job;

import com.lanladex.domain.content.remote.queue.EJobState;
import com.lanladex.domain.content.remote.queue.EReasonNotRunning;
import com.lanladex.domain.content.remote.queue.JobStoppedException;

class StopJobAction
  implements QueuedTask
{
  final AbstractJob job;
  private final EJobState state;
  private final EReasonNotRunning reason;
  private final Exception exception;

  StopJobAction(AbstractJob job, EJobState state, EReasonNotRunning reason, Exception errorReason)
  {
    this.job = job;
    this.state = state;
    this.reason = reason;
    this.exception = errorReason;
  }

  public void perform()
  {
    try {
      // Stops by throwing: the run loop catches JobStoppedException and applies its state, reason
      // and cause through stopWith, after which unload runs.
      throw new JobStoppedException(this.state, this.reason, this.exception);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows any exception, checked or not, without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }
}
