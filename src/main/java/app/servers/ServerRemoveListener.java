/*
 * Callback for addresses to remove plus a tag; failures arrive through ErrorListener.
 */
package app.servers;

import client.ErrorListener;
import com.lanladex.common.addresses.ServerInfo;

public interface ServerRemoveListener extends ErrorListener{
	void onServerRemove(ServerInfo[] addresses, String tag);
}
