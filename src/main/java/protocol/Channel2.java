/*
 * Sets version and mode; exposes size and a LossEventRateEstimator owner.
 */
package protocol;

import net.loss.LossEventRateEstimator;

public interface Channel2 {
	void setVersion(short value);
	int getSize();
	LossEventRateEstimator getOwner();
	void setMode(int value);
}
