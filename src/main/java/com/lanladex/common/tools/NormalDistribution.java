/*
 * Computes the standard normal CDF by finding the tail probability for |z| and then mirroring it.
 * The tail is the result for negative z, and one minus the tail is the result for positive z.
 */
package com.lanladex.common.tools;

public class NormalDistribution {

	/**
	 * Returns the value of the standard normal cumulative distribution function
	 * evaluated at z. Uses a rational approximation and, far in the tail, a
	 * continued fraction.
	 */
	public static double cdf(double z) {
		double p0 = 220.2068679123761;
		double p1 = 221.2135961699311;
		double p2 = 112.0792914978709;
		double p3 = 33.912866078383;
		double p4 = 6.37396220353165;
		double p5 = 0.7003830644436881;
		double p6 = 0.03526249659989109;
		double q0 = 440.4137358247522;
		double q1 = 793.8265125199484;
		double q2 = 637.3336333788311;
		double q3 = 296.5642487796737;
		double q4 = 86.78073220294608;
		double q5 = 16.06417757920695;
		double q6 = 1.755667163182642;
		double q7 = 0.08838834764831845;
		double cutoff = 7.071;
		double sqrt2pi = 2.506628274631001;

		double x = Math.abs(z);
		// Beyond 37 in either direction the result is clamped to exactly 0 or 1.
		if (z > 37.0) {
			return 1.0;
		}
		if (z < -37.0) {
			return 0.0;
		}
		double exp = Math.exp(-0.5 * x * x);
		double density = exp / sqrt2pi;
		double tail;
		// Below the cutoff the tail is exp(-x²/2) times a ratio of polynomials of degree 6 and 7.
		// At z=0 that ratio is p0/q0, exactly 0.5, so cdf(0) is 0.5. Above the cutoff a continued
		// fraction times the density is used instead.
		if (x < cutoff) {
			tail = exp * ((((((p6 * x + p5) * x + p4) * x + p3) * x + p2) * x + p1) * x + p0)
					/ (((((((q7 * x + q6) * x + q5) * x + q4) * x + q3) * x + q2) * x + q1) * x + q0);
		} else {
			tail = density / (x + 1.0 / (x + 2.0 / (x + 3.0 / (x + 4.0 / (x + 0.65)))));
		}
		if (z < 0.0) {
			return tail;
		}
		return 1.0 - tail;
	}
}
