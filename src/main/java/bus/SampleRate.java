package bus;

import app.messages.FlaggedMessage;

import com.lanladex.common.tools.CommonUtils;

/**
 * This class decides whether samples should be sent or not.
 */
public class SampleRate {
	private SampleRate() {
	}

	/**
	 * Decide whether a sample of this type should be sent.
	 * A weight of 100 always sends it.
	 * 
	 * @param sample the sample description
	 * 
	 * @return true if the sample should be sent.
	 */
	public static boolean shouldSample(FlaggedMessage sample) {
		double baseRate = sample.getDefaultWeight();
		// The weight is a percentage; 100 skips the random draw.
		if (baseRate == 100.0) {
			return true;
		}
		return rollSample(sample);
	}

	/**
	 * Compares a random percentage to the sample's weight.
	 * 
	 * @param sample the sample description
	 * 
	 * @return true if the random percentage is within the weight.
	 */
	private static boolean rollSample(FlaggedMessage sample) {
		// nextDouble gives [0, 1), so the draw spans [0, 100). Weight 25 passes about a quarter of
		// the time. Weight 0 passes only on a draw of exactly 0.
		if (CommonUtils.random.nextDouble() * 100 
				<= sample.getDefaultWeight()) {
			return true;
		}
		return false;
	}
}
