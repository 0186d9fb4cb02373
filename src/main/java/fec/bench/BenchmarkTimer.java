/*
 * Times tries since construction and formats per-try averages.
 */
package fec.bench;

import com.onionnetworks.util.Util;

class BenchmarkTimer {

	long startNanos;
	long elapsedNanos;
	final FecBenchmark owner;

	BenchmarkTimer(FecBenchmark fecBenchmark) {
		this.owner = fecBenchmark;
		startNanos = System.nanoTime();
	}

	public String formatRate(String message, int tries, long blocks) {
		// formatTiming runs first and sets elapsedNanos. Bytes per nanosecond times 1000 gives
		// MB/s, so 32768 bytes in 32768 ns reads 1000MB/s.
		return formatTiming(message, tries) + ", rate: " + (blocks*1000l)/elapsedNanos + "MB/s";
	}
	
	public String formatTiming(String message, int tries) {
		elapsedNanos = (System.nanoTime() - startNanos)/tries;
		return message + " took " + Util.getDurationNanos2(elapsedNanos) + " at average over " + tries + " tries";
	}
}
