/*
 * Callback that receives one Quota on user removal; it is also an ErrorListener.
 */
package app.identity.rpc;

import com.lanladex.domain.identity.users.Quota;

import client.ErrorListener;

public interface UserRemovedListener extends ErrorListener {
    void onUserRemoved(Quota quota);
}
