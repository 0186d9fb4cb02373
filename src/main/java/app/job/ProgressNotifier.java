/*
 * Delivers one progress update to each listener: the job, the change since the previous count and
 * the current count, so current 300 and previous 100 give a change of 200.
 */
package app.job;

import com.lanladex.common.tools.CopyOnWriteBag;

import app.transfer.model.JobStateListener;

class ProgressNotifier
  implements Runnable
{
  final AbstractJob2 job;
  private final CopyOnWriteBag listeners;
  private final int current;
  private final int previous;

  ProgressNotifier(AbstractJob2 job, CopyOnWriteBag listenerAry, int current, int previous)
  {
    this.job = job;
    this.listeners = listenerAry;
    this.current = current;
    this.previous = previous;
  }

  public void run()
  {
    for (JobStateListener listener : (Iterable<JobStateListener>)this.listeners)
      listener.onJobProgress(this.job, this.current - this.previous, this.current);
  }
}
