/*
 * Callback that is notified with a received peer status.
 */
package messages2;

import client.ErrorListener;

public interface PeerStatusReceiver extends ErrorListener {
	void onPeerStatus(PeerStatus peerStatus);
}
