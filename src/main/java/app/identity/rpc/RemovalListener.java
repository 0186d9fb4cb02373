/*
 * Reply callback for requestWithRecord, receiving the old ElementKey; it is also an ErrorListener.
 */
package app.identity.rpc;

import com.lanladex.common.domain.ElementKey;

import client.ErrorListener;

public interface RemovalListener extends ErrorListener {
    void onRemoved(ElementKey oldkey);
}
