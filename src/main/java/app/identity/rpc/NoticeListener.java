/*
 * Notice callback with no arguments that also extends ErrorListener.
 */
package app.identity.rpc;

import client.ErrorListener;

public interface NoticeListener extends ErrorListener {
    void onNotice();
}
