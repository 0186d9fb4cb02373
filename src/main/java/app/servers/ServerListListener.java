/*
 * Callback for a list of server addresses plus a tag string; failures arrive through
 * ErrorListener.
 */
package app.servers;

import client.ErrorListener;
import com.lanladex.common.addresses.ServerInfo;

public interface ServerListListener extends ErrorListener{
	void onServers(ServerInfo[] addresses, String tag);
}
