package app.monitoring;

import app.session2.NetworkSession;
import app.settings.PreferenceStore;

/**
 * The upload throughput this machine reaches on the network, in bytes per second: a moving
 * average of the rates recorded while sending, kept in the settings store so a new start begins
 * with the last known value.
 */
public class ThroughputMonitor {

	static final String KEY = "Throughput";

	/** weight of a new sample in the moving average */
	static final double WEIGHT = 0.1;

	private final PreferenceStore store;

	private final NetworkSession session;

	private double rate;

	private ThroughputMonitor(PreferenceStore store, NetworkSession session, double rate) {
		this.store = store;
		this.session = session;
		this.rate = rate;
	}

	public static ThroughputMonitor create(PreferenceStore store, NetworkSession session) {
		Object stored = store.getProperty(KEY);
		double rate = stored instanceof Double ? ((Double) stored).doubleValue() : 0;
		return new ThroughputMonitor(store, session, rate);
	}

	/**
	 * Records that the given bytes were sent in the given time.
	 */
	public synchronized void record(long bytes, long millis) {
		if (millis <= 0)
			return;
		double sample = bytes * 1000.0 / millis;
		rate = rate == 0 ? sample : rate + WEIGHT * (sample - rate);
		store.setProperty(KEY, Double.valueOf(rate));
	}

	public synchronized double getRate() {
		return rate;
	}

	public NetworkSession getSession() {
		return session;
	}
}
