/*
 * Callback that receives one AccountMessage on notify; it is also an ErrorListener.
 */
package app.identity.rpc;

import protocol.messages.AccountMessage;
import client.ErrorListener;

public interface NotifyListener extends ErrorListener {
    void onNotify(AccountMessage msg);
}
