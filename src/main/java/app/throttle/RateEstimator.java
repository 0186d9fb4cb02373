package app.throttle;

import com.lanladex.application.ApplicationManager;
import com.lanladex.common.exception.ApplicationRuntimeException;
import protocol.Countable;
import app.scheduling.ShutdownListener;
import app.net.settings.NetworkTuningSettings;

/** Manages the send rate estimate driving packet dispatch. */
public class RateEstimator implements Countable, ShutdownListener {

  /** Smoothing divisor of the running estimate. */
  private static final int MARGIN = 32;

  // Intervals derived from the configured loss and duplicate rates.
  private double sendInterval;
  private double receiveInterval;

  // Smoothed estimate, fed by the sliding window minimum.
  private int estimate;
  private NetworkTuningSettings settings;
  private SlidingMinimum window = new SlidingMinimum(5);

  private int sendLimit;
  private int receiveLimit;
  private double scale;

  public RateEstimator(NetworkTuningSettings settings) {
    this.settings = settings;
    estimate = this.settings.getPacketSize();
    // Configured rates become intervals here, and shutdown converts them back, so both directions
    // must stay inverse.
    sendInterval = toInterval(this.settings.getLossRate());
    receiveInterval = toInterval(this.settings.getDuplicateRate());
    // Feeding the stored packet size as the first sample sets scale and both limits before any
    // caller reads them.
    onSample((short) estimate);
    // Registered so shutdown writes the learned estimate and rates back to the settings.
    ApplicationManager.getInstance().registerShutdownListener(this);
  }

  /** Updates the loss rate. */
  public void setSendInterval(double value) {
    sendInterval = toInterval(value);
    updateLimits();
  }
  
  public void setReceiveInterval(double value) {
    receiveInterval = toInterval(value);
    updateLimits();
  }

  /** Converts a rate target to an interval. */
  private static double toInterval(double value) {
    // Example: rate 4 gives 1000000 / 2 = 500000.
    return 1000000 / Math.sqrt(value);
  }

  /** Converts an interval back to a rate target. */
  private static double toWindowSquared(double value) {
    // Inverse of toInterval: 500000 gives 2, squared back to 4.
    double window = 1000000 / value;
    return window * window;
  }

  /** Updates the estimate using the given sample. */
  public void onSample(short sample) {
    short version = window.push(sample);
    int retryLimit = settings.getRetryLimit();
    // the estimate is kept above the retry limit, which leaves a slack for the scale
    estimate = Math.max(retryLimit + 1, (estimate * (MARGIN - 1) + version) / MARGIN);
    // The floor above keeps this divisor at least 1; e.g. estimate 990, retry limit 890 gives
    // 0.01.
    scale = 1.0 / (estimate - retryLimit);
    updateLimits();    
  }

  private final void updateLimits() {
    // Example: scale 0.01 and interval 500000 give 5000 before clamping. The minimum is applied
    // last, so it wins if the bounds cross.
    receiveLimit = Math.min((int)(scale * receiveInterval), settings.getSendBufferSize());
    receiveLimit = Math.max(receiveLimit, settings.getMinBufferSize());
    
    sendLimit = Math.min((int)(scale * sendInterval), settings.getMaxBufferSize());
    sendLimit = Math.max(sendLimit, settings.getInitialBufferSize());
  }

  /** Returns the current estimate. */
  public int getEstimate() {
    return estimate;
  }

  /** Returns the current rate estimate in internal units. */
  public int getUnits() {
    return receiveLimit;
  }

  /** Returns the current send rate estimate in internal units. */
  public int getSendLimit() {
    return sendLimit;
  }

  public void shutdown(ApplicationRuntimeException ex) {
    settings.setPacketSize(estimate);
    settings.setLossRate(toWindowSquared(sendInterval));
    settings.setDuplicateRate(toWindowSquared(receiveInterval));
  }
}
