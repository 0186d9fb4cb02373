/*
 * Estimator variant that passes each recomputed loss event rate to setSendInterval.
 */
package net.loss;

import app.throttle.RateEstimator;

public class DefaultLossEstimator extends LossEventRateEstimator {

	public DefaultLossEstimator(RateEstimator sink) {
		super(sink);
	}

	@Override
	protected void publishRate(double lossEventRate) {
		rateSink.setSendInterval(lossEventRate);
	}

}
