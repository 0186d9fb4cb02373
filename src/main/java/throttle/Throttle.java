package throttle;

public interface Throttle {	
	/**
	 * @return true if the throttle has not held anything back recently
	 */
	public boolean isIdle();
	
	/**
	 * May block the caller to keep to the configured rate.
	 */
	public void throttle(long packetSize) throws InterruptedException;
	
	public void setRate(int bytesPerSecond);
}
