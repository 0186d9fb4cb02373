package com.lanladex.common.data;

/**
 * How likely a node of each node state (the index that NodeTable.getNodeState gives) answers
 * for a fragment it holds: 0 a storage server, 1 a peer.
 */
public class ServerWeights {

	private static final double[] AVAILABILITY = {0.9, 0.5};

	/**
	 * @return the number of node states
	 */
	public static int getServerCount() {
		return AVAILABILITY.length;
	}

	public static double getAvailability(int nodeState) {
		return AVAILABILITY[nodeState];
	}

}
