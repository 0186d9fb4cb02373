package protocol.timing;

import com.lanladex.common.tools.MonotonicClock;

import java.nio.ByteBuffer;

/**
 * A millisecond stamp that is written back with the local time elapsed
 * since it was set added to it. The value is passed as a 4-byte buffer.putInt.
 */
public class SyncStamp
{
	private int stamp; // the last stamp
	private int sentTime; // clock value when the stamp was set
	private boolean fresh = false; // set when a stamp is set, cleared when it is written

	public void setStamp(int newStamp)
	{
		stamp = newStamp;
		sentTime = (int) MonotonicClock.elapsedMillis();
		fresh = true;
	}

	public boolean isFresh()
	{
		return fresh;
	}

	public void clearFresh()
	{
		fresh = false;
	}

	/**
	 * milliseconds between the stamp value and the current clock
	 *
	 * @return
	 */
	public int elapsed()
	{
		return (int) MonotonicClock.elapsedMillis() - stamp;
	}

	public void toBytes(ByteBuffer buf)
	{
		// Example: stamp 1000 set at clock 5000 and written at clock 5300 puts 1300. The int
		// difference stays correct across wraparound for gaps under 2^31 ms. Writing also clears
		// fresh.
		int deferred = (int) MonotonicClock.elapsedMillis();
		fresh = false;
		// the stamp plus the time passed since it was set
		buf.putInt(stamp - sentTime + deferred);

	}

	/**
	 * reads a stamp value from the buffer
	 *
	 * @param buf
	 * @return
	 */
	public static SyncStamp fromBytes(ByteBuffer buf)
	{
		final SyncStamp st = new SyncStamp();
		// Only the stamp is read; sentTime stays 0 and fresh stays false.
		st.stamp = buf.getInt();
		return st;
	}
}
