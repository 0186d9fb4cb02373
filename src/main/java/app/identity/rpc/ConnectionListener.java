/*
 * Callback that receives a KeyBundleMessage body; it is also an ErrorListener.
 */
package app.identity.rpc;

import com.lanladex.common.domain.KeyBundleMessage;

import client.ErrorListener;

public interface ConnectionListener extends ErrorListener {
    void onConnection(KeyBundleMessage body);
}
