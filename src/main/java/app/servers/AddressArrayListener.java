/*
 * Callback for an array of server addresses; failures arrive through ErrorListener.
 */
package app.servers;

import client.ErrorListener;
import com.lanladex.common.addresses.ServerInfo;

public interface AddressArrayListener extends ErrorListener{
	void onAddresses(ServerInfo[] addresses);
}
