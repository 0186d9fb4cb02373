/*
 * Callback interface whose onShared receives an IdentityRelationMessage, alongside ErrorListener's
 * methods.
 */
package app.rpc.command;

import client.ErrorListener;
import transaction3.IdentityRelationMessage;

public interface ShareCallback extends ErrorListener {

	public void onShared(IdentityRelationMessage m);
}
