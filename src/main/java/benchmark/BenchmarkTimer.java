/*
 * Times a run from the moment of construction, then formats the average cost per operation and,
 * optionally, a throughput figure.
 */
package benchmark;

import com.lanladex.common.tools.FormatUtils;

class BenchmarkTimer {
	long startTime;
	long timePerOperation;
	final CryptoBenchmark benchmark;

	BenchmarkTimer(CryptoBenchmark benchmark) {
		this.benchmark = benchmark;
		startTime = System.nanoTime();
	}

	public String formatWithRate(String operation, int loopSize, long unitSize) {
		String result = formatResult(operation, loopSize);
		// This relies on formatResult having just set timePerOperation. For example, 1000 bytes at
		// 2000 ns gives 1000*1000/2000 = 500 MB/s.
		result += ", rate: " + (unitSize * 1000L / timePerOperation) + "MB/s";
		return result;
	}

	public String formatResult(String operation, int loopSize) {
		// Each call rereads the clock and divides with integers, so loopSize must be nonzero.
		timePerOperation = (System.nanoTime() - startTime) / loopSize;
		String result = operation + " took " + FormatUtils.formatNanoTime(timePerOperation)
				+ " at average over " + loopSize + " tries";
		return result;
	}

}
