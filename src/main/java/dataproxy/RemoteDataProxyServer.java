package dataproxy;

import com.lanladex.common.rmi.client.RequestQueue;

/**
 * DataProxyServer that uses a given request queue.
 */
class RemoteDataProxyServer extends DataProxyServer {

	private final RequestQueue clientDelegate;

	RemoteDataProxyServer(RequestQueue clientDelegate) {
		this.clientDelegate = clientDelegate;
	}

	/**
	 * Returns the given RequestQueue.
	 * 
	 * @return RequestQueue
	 */
	@Override
	protected RequestQueue createRequestQueue() {
		// Hands back the queue given at construction instead of building a new one.
		return this.clientDelegate;
	}

}
