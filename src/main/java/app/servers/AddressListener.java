/*
 * Callback for a single server address; failures arrive through ErrorListener.
 */
package app.servers;

import client.ErrorListener;
import com.lanladex.common.addresses.ServerInfo;

public interface AddressListener extends ErrorListener{
	void onAddress(ServerInfo address);
}
