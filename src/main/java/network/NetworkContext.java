package network;

import app.net.address.Address;

import com.lanladex.common.exception.NotConnectedToNetworkException;

/**
 * The network this machine works in, as the sessions see it: the node it reaches the network
 * through.
 */
public interface NetworkContext {

	Node getNode();

	/**
	 * The node this machine is connected to.
	 */
	public interface Node {

		/**
		 * @throws NotConnectedToNetworkException while this machine is connected to no node
		 */
		Address getAddress() throws NotConnectedToNetworkException;
	}
}
