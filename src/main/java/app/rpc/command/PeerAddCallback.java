/*
 * Callback interface whose onPeerAdded receives an IdentityRelationMessage, alongside
 * ErrorListener's methods.
 */
package app.rpc.command;

import client.ErrorListener;
import transaction3.IdentityRelationMessage;

public interface PeerAddCallback extends ErrorListener {

	public void onPeerAdded(IdentityRelationMessage m);
}
