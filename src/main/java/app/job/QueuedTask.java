/*
 * Work that AbstractJob's run loop performs on the job's thread.
 */
package app.job;

public abstract interface QueuedTask
{
  public abstract void perform();
}
