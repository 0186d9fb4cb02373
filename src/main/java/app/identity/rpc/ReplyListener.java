/*
 * Callback that receives one ParameterMapPacket; it is also an ErrorListener.
 */
package app.identity.rpc;

import client.ErrorListener;

public interface ReplyListener extends ErrorListener {
    void onReply(ParameterMapPacket message);
}
