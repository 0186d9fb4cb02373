package transfer2;

import app.net.address.Address;
import com.lanladex.common.data.NodeId;
import com.lanladex.data.dht.Contact;

/**
 * A store request registered under its reference: it sends the fragment once a receiver accepts,
 * and hears of a receiver that already holds the fragment.
 */
public interface StringHandler extends Contact, TransferCallback {

	/** The receiver already stores the fragment under the given node. */
	void onConflict(Address sender, NodeId node);
}
