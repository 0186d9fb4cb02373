/*
 * Tells each listener the job's new state and any feedback, using the values given at construction
 * rather than whatever the job holds when run executes.
 */
package app.job;

import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.tools.CopyOnWriteBag;
import com.lanladex.domain.content.remote.queue.EJobState;

import app.transfer.model.JobStateListener;

class StateListenersNotifier
  implements Runnable
{
  final AbstractJob2 job;
  private final CopyOnWriteBag listeners;
  private final EJobState state;
  private final FeedbackException feedback;

  StateListenersNotifier(AbstractJob2 job, CopyOnWriteBag listenerAry, EJobState state, FeedbackException feedback)
  {
    this.job = job;
    this.listeners = listenerAry;
    this.state = state;
    this.feedback = feedback;
  }

  public void run()
  {
    for (JobStateListener listener : (Iterable<JobStateListener>)this.listeners)
      listener.onJobStateChanged(this.job, this.state, this.feedback);
  }
}
