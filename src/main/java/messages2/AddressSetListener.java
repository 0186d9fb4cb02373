/*
 * Callback for a set of server nodes along with a traffic figure.
 */
package messages2;

import client.ErrorListener;
import com.lanladex.common.addresses.ServerInfo;

public interface AddressSetListener extends ErrorListener {
	void onAddressSet(ServerInfo[] nodes, long traffic);
}
