/*
 * Callback interface whose onStampUpdate receives an IdentityRelationMessage, alongside
 * ErrorListener's methods.
 */
package app.rpc.command;

import client.ErrorListener;
import transaction3.IdentityRelationMessage;

public interface StampCallback extends ErrorListener {

	public void onStampUpdate(IdentityRelationMessage m);
}
