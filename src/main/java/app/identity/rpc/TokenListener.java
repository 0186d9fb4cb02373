/*
 * Callback that receives one String token; it is also an ErrorListener.
 */
package app.identity.rpc;

import client.ErrorListener;

public interface TokenListener extends ErrorListener {
    void onToken(String token);
}
