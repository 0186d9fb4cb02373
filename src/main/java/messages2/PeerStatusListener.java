/*
 * Callback through which a peer status is delivered.
 */
package messages2;

import client.ErrorListener;

public interface PeerStatusListener extends ErrorListener {
	void deliver(PeerStatus s);
}
