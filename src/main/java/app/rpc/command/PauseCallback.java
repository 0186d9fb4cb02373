/*
 * Callback interface adding a no-argument onPaused notification to ErrorListener.
 */
package app.rpc.command;

import client.ErrorListener;

public interface PauseCallback extends ErrorListener {

	public void onPaused();
}
