package fragment;

import app.backup.NodeTable;
import com.lanladex.common.data.PartialKey;

/**
 * The upload state of one fragment index: free, taken by a producer, or stored.
 */
public interface FragmentSlot {

	boolean isStored();

	boolean isTaken();

	PartialKey getHash();

	/** True while the fragment of this slot may still be sent, that is while it isn't stored. */
	boolean canSendTo(NodeTable nodes);

	/** True when a producer may take this index for the given node table. */
	boolean isAvailableTo(NodeTable nodes);
}
