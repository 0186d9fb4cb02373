/*
 * Reply callback for requestSignedList, receiving a Quota; it is also an ErrorListener.
 */
package app.identity.rpc;

import com.lanladex.domain.identity.users.Quota;

import client.ErrorListener;

public interface UserAddedListener extends ErrorListener {
    void onUserAdded(Quota quota);
}
