package com.lanladex.data.dht;

/**
 * Handle of a running data request, used to update and eventually end the request.
 */
public interface RequestCallback {

	/**
	 * Triggers the generation of a new request of the given size to download a missing chunk
	 */
	public void request(
			int maxRequests);
		
	
	/**
	 * Forget this request
	 */
	public void end();
}
