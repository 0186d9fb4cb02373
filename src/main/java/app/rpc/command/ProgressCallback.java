/*
 * Callback interface whose onProgress receives an int progress value, alongside ErrorListener's
 * methods.
 */
package app.rpc.command;

import client.ErrorListener;

public interface ProgressCallback extends ErrorListener {

	public void onProgress(int progress);
}
