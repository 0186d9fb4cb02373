/*
 * Callback interface adding a no-argument onResult notification to ErrorListener.
 */
package app.rpc.command;

import client.ErrorListener;

public interface ArrayCallback extends ErrorListener {

	public void onResult();
}
