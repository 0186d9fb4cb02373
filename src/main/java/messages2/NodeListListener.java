package messages2;

import app.net.address.Address;
import client.ErrorListener;

/**
 * Receives node addresses in reply to a node-list request bounded by max.
 */
public interface NodeListListener extends ErrorListener {
	void onNodes(Address[] nodes);
}
