package app.throttle;

import com.lanladex.common.rmi.client.MessageReader;
import com.lanladex.common.rmi.client.MessageWriter;
import app.dispatch.TrafficStats;
import protocol.Channel2;
import protocol.Countable;
import net.loss.AlternateLossEstimator;
import net.loss.LossEventRateEstimator;
import app.net.settings.NetworkTuningSettings;
import throttle.NoThrottle;
import throttle.RateThrottle;

/**
 * Combines the rate estimate, the traffic throttle, the loss samplers and the
 * traffic statistics.
 */
public class BandwidthManager implements Channel2 {
  private Throttle throttle;
  private TrafficStats statistics;
  private LossEventRateEstimator sampler;
  private RateEstimator rateEstimator;
  private throttle.Throttle scheduler;
  private NetworkTuningSettings settings;

  public BandwidthManager(NetworkTuningSettings settings) {
    this.settings = settings;
    boolean enabled = settings.isChecksumEnabled();
    // Built first because the throttle and both samplers read from it.
    rateEstimator = new RateEstimator(settings);
    // With checking enabled, the throttle starts at the estimator's receive limit, capped by the
    // stored upload limit; otherwise traffic is not throttled.
    scheduler = enabled ? new RateThrottle(limitRate(rateEstimator.getUnits())) : new NoThrottle();
    // This sampler is the one getOwner returns; getSampler returns the throttle's own, which
    // reservations use.
    sampler = new AlternateLossEstimator(rateEstimator);
    throttle = new Throttle(rateEstimator, settings);
    statistics = new TrafficStats();
    // Set through static setters on the reader and writer classes, not per instance.
    MessageReader.setListener(statistics);
    MessageWriter.setListener(statistics);
  }

  public throttle.Throttle getScheduler() {
    return scheduler;
  }

  public TrafficStats getStatistics() {
    return statistics;
  }

  public Reservation createReservation(int size) {
    return new Reservation(throttle, size);
  }

  public void setMode(int size) {
    // Only 90% of the size counts as queued, e.g. 1000 becomes 900.
    int target = size * 9 / 10;
    throttle.setQueued(target);
  }

  public int computeDelay(int target) {
    return throttle.computeDelay(target);
  }

  public Countable getEstimator() {
    return rateEstimator;
  }

  /** Returns whether the throttle is idle. */
  public boolean isAvailable() {
    return scheduler.isIdle();
  }

  public int getReceiveLimit() {
    return rateEstimator.getUnits();
  }

  /** Feeds the given sample to the estimate and updates the throttle rate. */
  public void setVersion(short value) {
    rateEstimator.onSample(value);
    // Besides the constructor, this is where the throttle rate is set, so it follows the receive
    // limit and the stored upload limit after every sample.
    scheduler.setRate(limitRate(rateEstimator.getUnits()));
  }

  /** The rate, capped by the upload limit the settings hold (0 = none). */
  private int limitRate(int units) {
    int outRate = settings.getOutRate();
    return outRate > 0 ? Math.min(units, outRate) : units;
  }

  /** Returns the current estimate. */
  public int getSize() {
    return rateEstimator.getEstimate();
  }

  public LossEventRateEstimator getSampler() {
    return throttle.getSampler();
  }

  public LossEventRateEstimator getOwner() {
    return sampler;
  }
}
