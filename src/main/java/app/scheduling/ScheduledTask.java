/*
 * Pairs a Runnable with a monotonic deadline and orders tasks by that deadline for
 * SchedulerThread's priority queue. The owning thread is the creating thread, or, when the task is
 * created on a scheduler thread, the thread that owned the task running there. A RuntimeException
 * therefore goes to that thread's uncaught handler, or to ApplicationManager.handleFatal when it
 * has none.
 */
package app.scheduling;

import com.lanladex.application.ApplicationManager;
import com.lanladex.common.tools.FormatUtils;
import com.lanladex.common.tools.MonotonicClock;

public class ScheduledTask implements Comparable, Runnable {

  private long deadlineNanos;
  private Runnable runnable;
  private Thread thread;

  public ScheduledTask(long millis, Runnable runnable) {
    // Milliseconds are converted to nanoseconds: 250 ms gives a deadline 250,000,000 ns from now.
    deadlineNanos = MonotonicClock.nanoTime() + millis * (1000 * 1000);
    this.runnable = runnable;
    thread = Thread.currentThread();
    if (thread instanceof SchedulerThread) {
      thread = ((SchedulerThread) thread).getCurrentTask().getThread();
    }
    assert (thread != null);
  }

  public boolean matches(Runnable r) {
    // Matching the wrapped runnable as well lets callers find a queued task by the Runnable they
    // passed in.
    return r == this || r == runnable;
  }

  public long getRemainingNanos() {
    return deadlineNanos - MonotonicClock.nanoTime();
  }

  public void run() {
    RuntimeException ex;
    try {
      runnable.run();
    } catch (RuntimeException e) {
      Thread.UncaughtExceptionHandler handler = thread.getUncaughtExceptionHandler();
      ex = e;
      if (handler == null) {
        ApplicationManager.handleFatal(ex);
      } else {
        handler.uncaughtException(thread, ex);
      }
    }
  }

  public int compareDeadline(ScheduledTask other) {
    long diff = deadlineNanos - other.deadlineNanos;
    if (diff > 0) {
      return 1;
    } else if (diff == 0) {
      return 0;
    } else {
      return -1;
    }
  }

  public int compareTo(Object other) {
    return compareDeadline((ScheduledTask) other);
  }

  public String toString() {
    return "In " + FormatUtils.formatNanoTime(getRemainingNanos()) + ": " + runnable;
  }

  public Thread getThread() {
    return thread;
  }
}
