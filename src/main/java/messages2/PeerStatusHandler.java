/*
 * Callback that takes one peer status to handle.
 */
package messages2;

import client.ErrorListener;

public interface PeerStatusHandler extends ErrorListener {
	void handle(PeerStatus status);
}
