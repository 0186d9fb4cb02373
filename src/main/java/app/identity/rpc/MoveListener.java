/*
 * Reply callback for requestByName, receiving an old and a new ElementKey; it is also an
 * ErrorListener.
 */
package app.identity.rpc;

import com.lanladex.common.domain.ElementKey;

import client.ErrorListener;

public interface MoveListener extends ErrorListener {
    void onMoved(ElementKey oldKey, ElementKey newKey);
}
