package com.lanladex.common.tools;

public class NormalProbability {

	
	/**
	 * @returns the probability that a random value below value will result
	 *          from an normal distribution with the given mean and stddev
	 */
	public static double normalCdf(double mean,double stddev,double value) {
		// Standardizes the value. For example, mean 10, stddev 2 and value 12 give z = 1.
		double z=(value-mean)/stddev;
		
		return NormalDistribution.cdf(z);
		
	}
}
