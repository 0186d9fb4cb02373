/*
 * Callback interface whose onSeek receives an int offset, alongside ErrorListener's methods.
 */
package app.rpc.command;

import client.ErrorListener;

public interface SeekCallback extends ErrorListener {

	public void onSeek(int offset);
}
