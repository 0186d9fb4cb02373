/*
 * Callback interface whose onReply receives an IdentityRelationMessage, alongside ErrorListener's
 * methods.
 */
package app.rpc.command;

import client.ErrorListener;
import transaction3.IdentityRelationMessage;

public interface ReplyCallback extends ErrorListener {

	public void onReply(IdentityRelationMessage m);
}
