/*
 * Callback that receives a label, a target name and a comment, then source and target ElementKeys;
 * it is also an ErrorListener.
 */
package app.identity.rpc;

import com.lanladex.common.domain.ElementKey;

import client.ErrorListener;

public interface RegistrationListener extends ErrorListener {
    void onRegistered(String label, String targetName, String comment, ElementKey sourceKey, ElementKey targetKey);
}
