/*
 * Estimator variant that passes each recomputed loss event rate to setReceiveInterval.
 */
package net.loss;

import app.throttle.RateEstimator;

public class AlternateLossEstimator extends LossEventRateEstimator {

	public AlternateLossEstimator(RateEstimator sink) {
		super(sink);
	}

	@Override
	protected void publishRate(double lossEventRate) {
		rateSink.setReceiveInterval(lossEventRate);
	}

}
