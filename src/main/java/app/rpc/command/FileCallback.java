/*
 * Callback interface whose onFile receives a ByteBlock, alongside ErrorListener's methods.
 */
package app.rpc.command;

import client.ErrorListener;

public interface FileCallback extends ErrorListener {

	public void onFile(ByteBlock block);
}
