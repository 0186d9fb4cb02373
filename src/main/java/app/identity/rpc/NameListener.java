/*
 * Callback that receives one String message identifier; it is also an ErrorListener.
 */
package app.identity.rpc;

import client.ErrorListener;

public interface NameListener extends ErrorListener {
    void onName(String userMessageID);
}
