/*
 * Listener used by ManagementClient.requestServers; failures arrive through ErrorListener.
 */
package app.servers;

import client.ErrorListener;
import com.lanladex.common.addresses.ServerInfo;

public interface ServerUpdateListener extends ErrorListener{

	void onServerUpdate(ServerInfo[] addresses, String tag);
}
