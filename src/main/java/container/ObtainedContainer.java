package container;

import app.net.address.Address;
import com.lanladex.common.data.NodeId;
import com.lanladex.common.data.PartialKey;

/**
 * One entry of a fragment list as a transfer sees it: the fragment index, its hash, the node that
 * holds it and the address to fetch it from.
 */
public interface ObtainedContainer {

	short getIndex();

	/** Same as getIndex: the index of the fragment that the holding node keeps. */
	short getNodeIndex();

	NodeId getNodeId();

	Address getAddress();

	PartialKey getKey();
}
