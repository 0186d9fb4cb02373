/*
 * Callback interface whose onLocked receives an IdentityRelationMessage, alongside ErrorListener's
 * methods.
 */
package app.rpc.command;

import client.ErrorListener;
import transaction3.IdentityRelationMessage;

public interface LockCallback extends ErrorListener {

	public void onLocked(IdentityRelationMessage m);
}
