/*
 * Callback that receives an int nonce key and a TextPayload; it is also an ErrorListener.
 */
package app.identity.rpc;

import account.TextPayload;
import client.ErrorListener;

public interface SessionListener extends ErrorListener {
    void onSession(int nonceKey, TextPayload payload);
}
