/*
 * Callback interface whose onChunk receives an IdentityRelationMessage, alongside ErrorListener's
 * methods.
 */
package app.rpc.command;

import client.ErrorListener;
import transaction3.IdentityRelationMessage;

public interface ChunkCallback extends ErrorListener {

	public void onChunk(IdentityRelationMessage m);
}
