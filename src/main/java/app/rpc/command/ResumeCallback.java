/*
 * Callback interface adding a no-argument onResume notification to ErrorListener.
 */
package app.rpc.command;

import client.ErrorListener;

public interface ResumeCallback extends ErrorListener {
	
	public void onResume();
}
