/*
 * Callback with no arguments for a close; it is also an ErrorListener.
 */
package app.identity.rpc;

import client.ErrorListener;

public interface CloseListener extends ErrorListener {
    void onClose();
}
