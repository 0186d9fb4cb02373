package com.lanladex.data.dht;

import com.lanladex.common.data.BitArray;

/**
 * This is used for prioritizing requests.
 */
public interface PrioritizedRequestFactory extends Comparable  {

	/**
	 * Returns the priority.
	 */
	public int getPriority();
	
	/**
	 * Creates the running request and returns its handle; the sink receives the request's results.
	 */
	public RequestCallback createRequest(DhtListener sink, BitArray missingParts, BitArray partsInTransit, int RequestID);
}
