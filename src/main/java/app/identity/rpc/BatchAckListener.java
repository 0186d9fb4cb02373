/*
 * Callback that receives arrays of element keys and LoginSessions plus a long time value; it is
 * also an ErrorListener.
 */
package app.identity.rpc;

import com.lanladex.common.domain.ElementKey;

import app.cache2.LoginSessions;
import client.ErrorListener;

public interface BatchAckListener extends ErrorListener {
    void onBatchAck(ElementKey[] keys, LoginSessions[] sessions, long time);
}
