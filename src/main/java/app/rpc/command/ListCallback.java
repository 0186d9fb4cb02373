/*
 * Callback interface whose onListed receives an IdentityRelationMessage, alongside ErrorListener's
 * methods.
 */
package app.rpc.command;

import client.ErrorListener;
import transaction3.IdentityRelationMessage;

public interface ListCallback extends ErrorListener {

	public void onListed(IdentityRelationMessage m);
}
