/*
 * Callback that receives an int id and a TextPayload; it is also an ErrorListener.
 */
package app.identity.rpc;

import account.TextPayload;
import client.ErrorListener;

public interface TransferListener extends ErrorListener {
    void onTransfer(int Id, TextPayload payload);
}
