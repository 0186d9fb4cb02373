/*
 * A reservation adds its weight to a shared Throttle when it is created and takes it back once in
 * dispose; after that, getDelay returns the delay computed at release.
 */
package app.throttle;

import net.loss.LossEventRateEstimator;

/** A weighted share of a {@link Throttle}. */
public class Reservation {
  private Throttle throttle;
  private int weight;
  private int finalDelay;
  private LossEventRateEstimator sampler;
  private int lastSeq = 1;

  Reservation(Throttle throttle, int weight) {
    assert weight > 0;
    this.throttle = throttle;
    this.weight = weight;
    this.sampler = throttle.getSampler();
    this.throttle.reserve(this.weight);
  }

  /** Adjusts the scheduler loss rate estimate. */
  public void onSequence(int seq) {
    // The next sequence number counts a loss event, and a jump past it asks for an interval
    // update. A repeated or older number is ignored.
    if (seq == lastSeq + 1) {
      lastSeq = seq;
      sampler.countLossEvent();
    } else if (seq > lastSeq + 1) {
      lastSeq = seq;
      sampler.maybeUpdateInterval();
    }
  }

  public int getDelay() {
    int weight = this.weight;
    return weight == -1 ? finalDelay : throttle.computeDelay(weight);
  }

  public synchronized void dispose() {
    if (weight != -1) {
      finalDelay = throttle.release(weight);
      weight = -1;
    }
  }
}
