/*
 * Callback interface adding a no-argument onReleased notification to ErrorListener.
 */
package app.rpc.command;

import client.ErrorListener;

public interface ReleaseCallback extends ErrorListener {

	public void onReleased();
}
