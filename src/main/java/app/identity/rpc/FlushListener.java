/*
 * Flush callback with no arguments that also extends ErrorListener.
 */
package app.identity.rpc;

import client.ErrorListener;

public interface FlushListener extends ErrorListener {
    void onFlush();
}
