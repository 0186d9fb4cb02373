/*
 * Timeout callback with no arguments that also extends ErrorListener.
 */
package app.identity.rpc;

import client.ErrorListener;

public interface TimeoutListener extends ErrorListener {
    void onTimeout();
}
