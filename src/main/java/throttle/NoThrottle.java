/*
 * Throttle that never delays: always idle, and rate changes are ignored.
 */
package throttle;

public class NoThrottle implements Throttle {
	

	public boolean isIdle() {		
		return true;
	}

	public void throttle(long packetSize) {
	}

	public void setRate(int bytesPerSecond) {
	}

}
