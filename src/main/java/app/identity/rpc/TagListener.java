/*
 * Callback that receives one String value; it is also an ErrorListener.
 */
package app.identity.rpc;

import client.ErrorListener;

public interface TagListener extends ErrorListener {
    void onTag(String value);
}
