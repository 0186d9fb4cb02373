package messages2;

import app.net.address.Address;
import client.ErrorListener;
import com.lanladex.common.data.NodeId;

/**
 * Receives node ids together with their addresses.
 */
public interface NodeListener extends ErrorListener {
	void onNodeIds(NodeId ids[], Address addresses[]);
}
