package com.lanladex.data.dht;

/**
 * A request that can be aborted.
 */
public interface Abortable {

	/**
	 * Aborts the request. No further replies are expected to arrive.
	 */
	public void abort();
}
