/*
 * Callback for a list of server addresses along with a traffic figure.
 */
package messages2;

import client.ErrorListener;
import com.lanladex.common.addresses.ServerInfo;

public interface AddressListListener extends ErrorListener {
	void onAddresses(ServerInfo[] infos, long traffic);
}
