/*
 * Reply callback for requestNamed with no arguments; it is also an ErrorListener.
 */
package app.identity.rpc;

import client.ErrorListener;

public interface SyncListener extends ErrorListener {
    void onSync();
}
