/*
 * Callback interface adding a no-argument onHandled notification to ErrorListener.
 */
package app.rpc.command;

import client.ErrorListener;

public interface HandleCallback extends ErrorListener {

	public void onHandled();
}
