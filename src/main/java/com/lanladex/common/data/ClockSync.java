/*
 * Keeps one process-wide offset between a time handed once to initOffset and the monotonic
 * nanoTime clock; Long.MIN_VALUE means unset, making getSyncedTimeMillis throw and getTimeMillis
 * fall back to wall time.
 */
package com.lanladex.common.data;

public class ClockSync {
	private static long offset = Long.MIN_VALUE;

	public static void initOffset(long ntpTimeMillis) {
		if(offset==Long.MIN_VALUE){
			offset = ntpTimeMillis - (System.nanoTime() / 1000000L);
		}
	}

	public static long getSyncedTimeMillis() {
		if(offset==Long.MIN_VALUE){
			throw new NotInitializedRuntimeException();
		}
		return (System.nanoTime() / 1000000L)+offset;
	}

	public static long getTimeMillis() {
		if(offset==Long.MIN_VALUE){
			return System.currentTimeMillis();
		}else{
			return (System.nanoTime() / 1000000L)+offset;
		}
	}

}
