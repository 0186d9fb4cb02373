/*
 * Keeps a weighted average of the last eight loss intervals, counted in events, and passes the
 * rate to the subclass's publishRate. A recompute happens at most once per window of four times
 * the sink's estimate.
 */
package net.loss;

import app.logging.ErrorReporter;
import app.throttle.RateEstimator;

import com.lanladex.common.tools.MonotonicClock;

public abstract class LossEventRateEstimator {

	private int			lossIntervals[] = new int[8];
	private static final int	lossWeights[]	= { 5, 5, 5, 5, 4, 3, 2, 1 };

	private int			updateThreshold = 100;
	private int				eventCount;
	private double			lossEventRate	= 0.01;

	protected RateEstimator	rateSink;
	private long			nextUpdateTime;

	public LossEventRateEstimator(RateEstimator sink) {
		rateSink = sink;
		//Init loss intervals
		for (int i = 0; i < lossIntervals.length; i++) {
			lossIntervals[i] = 40;
		}
	}

	public void countLossEvent() {
		eventCount++;
		if (eventCount >= updateThreshold) {
			maybeUpdateInterval();
			// This is set even when the time gate blocked the update, and every further event
			// retries while eventCount stays at or above it. For example, a rate of 0.02 gives
			// 100.
			updateThreshold = (int) (2/lossEventRate);
		}
	}

	public void maybeUpdateInterval() {
		long current = MonotonicClock.elapsedMillis();
		if (current > nextUpdateTime) {
			recomputeLossRate(eventCount);
			eventCount = 1;
			nextUpdateTime = current + 4*rateSink.getEstimate();
		}
	}

	private void recomputeLossRate(int lossInterval) {
		//Update rate
		System.arraycopy(lossIntervals, 0, lossIntervals, 1, lossIntervals.length-1);
		lossIntervals[0] = lossInterval;

		int iaFactor = 0;
		for (int i=0; i < lossIntervals.length; i++) {
			iaFactor += lossWeights[i] * lossIntervals[i];
		}
        // Weights sum to 30, so eight intervals of 40 give 30/1200 = 0.025. A new interval of 100
        // gives 500+1000 = 1500 and a rate of 0.02. The rate never falls below 0.005.
        lossEventRate = Math.max(0.005, 30/(double)iaFactor);
        assert lossEventRate <= 1.;
        ErrorReporter.getLogger().finer("loss event, current rate: "+ 1/(double)lossInterval + ", avg rate: " + lossEventRate);
        publishRate(lossEventRate);
	}

	protected abstract void publishRate(double lossEventRate);

	public double getLossEventRate() {
		return lossEventRate;
	}

}
