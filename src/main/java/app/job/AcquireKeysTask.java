/*
 * Acquires each given key in the job's registry on behalf of the job.
 */
package app.job;

import com.lanladex.common.domain.KeyKey;

class AcquireKeysTask
  implements Runnable
{
  final AbstractJob2 job;
  private final KeyKey[] keys;

  AcquireKeysTask(AbstractJob2 job, KeyKey[] keys)
  {
    this.job = job;
    this.keys = keys;
  }

  public void run()
  {
    for (KeyKey keyKey : this.keys)
      try {
        if (false) {
          throw (InterruptedException)null;
        }
        this.job.getJobRegistry().acquire(keyKey, this.job);
      } catch (InterruptedException e) {
        // Interruption restores the interrupt flag and the loop continues with the next key.
        Thread.currentThread().interrupt();
      }
  }
}
