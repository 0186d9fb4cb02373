/*
 * Reply callback for requestWithDetails with no arguments; it is also an ErrorListener.
 */
package app.identity.rpc;

import client.ErrorListener;

public interface ResetListener extends ErrorListener {
    void onReset();
}
