/*
 * Runs a ScheduledTask and logs an info message when the run, exception handling included, takes
 * more than one second (1000 × 1,000,000 ns).
 */
package app.scheduling;

import app.logging.ErrorReporter;

import com.lanladex.common.tools.FormatUtils;
import com.lanladex.common.tools.MonotonicClock;

public class LoggedTimingTask extends ScheduledTask {

  public LoggedTimingTask(long millis, Runnable runnable) {
    super(millis, runnable);
  }

  public void run() {
    long start = MonotonicClock.nanoTime();
    super.run();
    long end = MonotonicClock.nanoTime();
    if (end - start > 1000 * 1000000) {
      ErrorReporter.getLogger().info(
          "Max execution time exceeded for " + this + ": " + FormatUtils.formatNanoTime(end - start));
    }
  }
}
