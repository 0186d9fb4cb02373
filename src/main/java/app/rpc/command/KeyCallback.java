/*
 * Callback interface whose onKey receives an IdentityRelationMessage, alongside ErrorListener's
 * methods.
 */
package app.rpc.command;

import client.ErrorListener;
import transaction3.IdentityRelationMessage;

public interface KeyCallback extends ErrorListener {

	public void onKey(IdentityRelationMessage m);
}
