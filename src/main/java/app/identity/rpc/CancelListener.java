/*
 * Reply callback for requestWithFilter that carries no data; it is also an ErrorListener.
 */
package app.identity.rpc;

import client.ErrorListener;

public interface CancelListener extends ErrorListener {
    void onCancel();
}
