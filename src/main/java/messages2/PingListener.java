/*
 * Callback signalled when a ping exchange has finished.
 */
package messages2;

import client.ErrorListener;

public interface PingListener extends ErrorListener {
	void onFinished();
}
