/*
 * Callback interface adding a no-argument onUpdated notification to ErrorListener.
 */
package app.rpc.command;

import client.ErrorListener;

public interface ElementCallback extends ErrorListener {

	public void onUpdated();
}
