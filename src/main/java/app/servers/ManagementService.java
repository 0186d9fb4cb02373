package app.servers;

/**
 * The requests the management servers answer: the list of servers of each type.
 */
public interface ManagementService {

	/**
	 * Asks for at most max servers; the answer goes to the listener.
	 */
	void requestServers(ServerUpdateListener listener, int max);
}
