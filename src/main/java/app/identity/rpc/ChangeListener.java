/*
 * Callback that receives one AccountMessage on a change; it is also an ErrorListener.
 */
package app.identity.rpc;

import protocol.messages.AccountMessage;
import client.ErrorListener;

public interface ChangeListener extends ErrorListener {
    void onChange(AccountMessage msg);
}
