package app.monitoring;

import app.net.address.Address;

/**
 * Told when the node this machine reaches the network through changes or is lost.
 */
public interface NodeListener {

	void onNodeChanged(Address node);

	void onNoNode();
}
