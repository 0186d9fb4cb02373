/*
 * Callback interface whose onBlock receives a ByteBlock, alongside ErrorListener's methods.
 */
package app.rpc.command;

import client.ErrorListener;

public interface BlockCallback extends ErrorListener {

	public void onBlock(ByteBlock block);
}
