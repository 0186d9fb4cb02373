/*
 * Callback that receives an ElementKey array; it is also an ErrorListener.
 */
package app.identity.rpc;

import com.lanladex.common.domain.ElementKey;

import client.ErrorListener;

public interface HashListener extends ErrorListener {
    void onHashes(ElementKey[] hKey);
}
