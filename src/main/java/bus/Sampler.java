/*
 * Sends a monitoring report for a FlaggedMessage unless disabled, which starts out as the
 * local-test flag; when disabled, shouldSample is never called.
 */
package bus;

import app.messages.FlaggedMessage;

import app.monitor.MonitoringSender;

import config.LocalTestConfig;

public class Sampler {
	public static boolean disabled = LocalTestConfig.isLocalTest();

	public static void sample(FlaggedMessage sample) {
		if (!disabled && SampleRate.shouldSample(sample)) {
			new MonitoringSender(true).sendReport(
					new SampleCallback(), sample);
		}
	}
}
