/*
 * Callback interface whose onConflict receives an IdentityRelationMessage, alongside
 * ErrorListener's methods.
 */
package app.rpc.command;

import client.ErrorListener;
import transaction3.IdentityRelationMessage;

public interface ConflictCallback extends ErrorListener {

	public void onConflict(IdentityRelationMessage m);
}
