/*
 * Measures, over a window, how long the receiver spends blocked in receive against the time it
 * spends handling packets between receives. markReceiveEnd opens a window or adds listening time,
 * and markReceiveStart adds dispatch time and closes the window.
 */
package app.receiving;

import app.logging.ErrorReporter;

import com.lanladex.common.tools.MonotonicClock;

public class ReceiveTimer {

  private long listeningStart = -1;
  private long dispatchNanos;
  private long lastMarkNanos;
  private long listenNanos;

  public void markReceiveStart() {
    if (listeningStart >= 0) {
      long now = MonotonicClock.nanoTime();
      dispatchNanos += now - lastMarkNanos;
      lastMarkNanos = now;

      long totalNanos = dispatchNanos + listenNanos;

      // Warns when a window longer than one second was mostly dispatching, for example 0.7 s
      // dispatching against 0.5 s listening; windows that reach 60 s end without a warning.
      if (dispatchNanos > listenNanos && totalNanos > 1000 * 1000000) {
        ErrorReporter.getLogger().warning("Spending more time dispatching than listening in receiver");
        listeningStart = -1;
      } else if (totalNanos > 60l * 1000 * 1000000) { // 60 seconds
        listeningStart = -1;
        return;
      }
    }
  }

  public void markReceiveEnd() {
    long now = MonotonicClock.nanoTime();
    if (listeningStart == -1) {
      listeningStart = now;
      lastMarkNanos = now;
      dispatchNanos = 0;
      listenNanos = 0;
    } else {
      listenNanos += now - lastMarkNanos;
      lastMarkNanos = now;
    }
  }
}
