/*
 * Reply callback for requestForKeys, receiving element keys, LoginSessions and a long time; it is
 * also an ErrorListener.
 */
package app.identity.rpc;

import com.lanladex.common.domain.ElementKey;

import app.cache2.LoginSessions;
import client.ErrorListener;

public interface BatchListener extends ErrorListener {
    void onBatch(ElementKey[] keys, LoginSessions[] sessions, long time);
}
