package throttle;

import com.lanladex.common.tools.MonotonicClock;

public class RateThrottle implements Throttle {
	
	private int rate;
	//The time the next packet is allowed to be sent at (nanotime)
	private long nextSlot=0;
	private long lastSleep;

	public RateThrottle(int maxBytesPerSin){
		this.nextSlot=MonotonicClock.nanoTime();
		this.lastSleep=0;
		setRate(maxBytesPerSin);		
	}
	public void setRate(int bytesPerSecond){
		this.rate=bytesPerSecond;		
	}
	
	public boolean isIdle() {
		// Idle once 5 seconds have passed since the last sleep.
		if (MonotonicClock.nanoTime()> (lastSleep+5000000000l)){			
			return true;
		}
		return false;
	}

	public void throttle(long packetSize) throws InterruptedException {
		packetSize+=28;
		//how long packet delays next packet
		long packetTimeMillisNanos=packetSize*1000000000l/rate;
		
		long currentNanos=MonotonicClock.nanoTime();
		if (currentNanos<nextSlot){		
			lastSleep=currentNanos;
			// The sleep length rounds down to whole milliseconds.
			Thread.sleep((nextSlot-currentNanos)/1000000);
			//wake at wanted slot
			nextSlot=nextSlot+packetTimeMillisNanos;
			
		} else {
			//catch up with time		
		  	//unthrottled: don't build up too large a gap
			long fixedSlot=Math.max(nextSlot,currentNanos-30000000);
			nextSlot=fixedSlot+packetTimeMillisNanos;
			
		}
	}

}
