/*
 * Callback interface whose onLinked receives an IdentityRelationMessage, alongside ErrorListener's
 * methods.
 */
package app.rpc.command;

import client.ErrorListener;
import transaction3.IdentityRelationMessage;

public interface LinkCallback extends ErrorListener {

	public void onLinked(IdentityRelationMessage m);
}
