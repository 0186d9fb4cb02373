/*
 * Callback that receives one Quota; it is also an ErrorListener.
 */
package app.identity.rpc;

import com.lanladex.domain.identity.users.Quota;

import client.ErrorListener;

public interface UserListener extends ErrorListener {
    void onUser(Quota quota);
}
