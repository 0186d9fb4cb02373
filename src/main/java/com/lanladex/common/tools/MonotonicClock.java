package com.lanladex.common.tools;

import java.nio.ByteBuffer;

public class MonotonicClock {

	private final static long START_NANOS=System.nanoTime();
	/**
	 * Depends on START_NANOS being initialized first, since elapsedMillis reads it. The offset is
	 * fixed at class load, so later wall-clock changes do not shift converted times.
	 */
	private final static long EPOCH_OFFSET=System.currentTimeMillis()-elapsedMillis();
	
	
	/**
	 * @return the elapsed-nanotime since the app startup
	 */
	public static long nanoTime()
	{
		return System.nanoTime()-START_NANOS;
	}
	
	public static long elapsedMillis()
	{
		return nanoTime()/1000000L;
	}
	
	private static long fromSharedTime (long sharedTime) {
		// sharedTime is in "Java time millis"
		// Returns an time that can be compared to elapsedMillis
		return sharedTime - EPOCH_OFFSET;
	}
	
	public static long toSharedTime(long monotonicTime) {
		return monotonicTime + EPOCH_OFFSET;
	}
	
	/**
	 * Writes wall-clock-based milliseconds so that a reader can convert back with its own offset.
	 */
	public static void writeTime(long monotonicTime,ByteBuffer b) {
		b.putLong(toSharedTime(monotonicTime));
	}
	
	public static long readTime(ByteBuffer b) {
		return fromSharedTime(b.getLong());
	}
}
