package app.throttle;

import net.loss.DefaultLossEstimator;
import net.loss.LossEventRateEstimator;
import app.net.settings.NetworkTuningSettings;

/** Scheduler trailing the actual {@link RateEstimator rate} estimate. */
class Throttle {
  /**
   * reserved starts at 10 and is never released below that, so the delay divisor stays positive
   * while queued is not negative.
   */
  private RateEstimator estimator;
  private int queued, reserved;
  private LossEventRateEstimator sampler;
  private boolean checkEnabled;

  /** Creates a scheduler governed by the given estimator, using configuration. */
  Throttle(RateEstimator estimator, NetworkTuningSettings settings) {
    this.estimator = estimator;
    sampler = new DefaultLossEstimator(estimator);
    reserved = 10;
    checkEnabled = settings.isChecksumEnabled();
  }

  /** Estimates the delay for the given weight. */
  public int computeDelay(int target) {
    if (checkEnabled) {
      int units = estimator.getSendLimit();
      // Shares the send limit by weight, e.g. target 5, limit 1000, reserved 40, queued 10 gives
      // 100.
      int delay = target * units / (reserved + queued);
      assert delay > 0: reserved + ", " + queued + ", " + target + ", " + units;
      return delay;
    } else {
      // With checking disabled, every caller gets this fixed delay whatever its weight.
      return 100000000;
    }
  }

  /** Sets the weight of queued requests. */
  void setQueued(int target) {
    queued = target;
  }

  /** Reserves the given weight, taking it from the queued weight where possible. */
  synchronized void reserve(int target) {
    reserved += target;
    if (queued > 0) {
      // Takes at most what is queued, so this step never drives queued below zero.
      queued -= Math.min(target, queued);
    }
  }
  
  /**
   * Releases the units associated with the given target and returns an estimate
   * of the corresponding delay.
   */
  synchronized int release(int target) {
    assert target >= 0;
    // this should be consistent with computeDelay.
    int delay = target * estimator.getSendLimit() / (reserved + queued);
    reserved -= target;
    // Releasing more than was reserved trips this, as the base of 10 must remain.
    assert reserved >= 10;
    
    return delay;
  }

  /** Returns the local traffic sampling strategy. */
  public LossEventRateEstimator getSampler() {
    return sampler;
  }
}
