/*
 * Callback that receives an ElementKey and a UserProfile; it is also an ErrorListener.
 */
package app.identity.rpc;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.identity.users.UserProfile;

import client.ErrorListener;

public interface ShareListener extends ErrorListener {
    void onShare(ElementKey elementKey, UserProfile userInfo);
}
