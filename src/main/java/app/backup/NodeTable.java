package app.backup;

import com.lanladex.common.data.NodeId;

import java.util.HashMap;
import java.util.Map;

/**
 * The state this machine knows of each storage node (peer or server). The version rises with each
 * change, so users that cache results derived from the table see when to recompute them.
 */
public class NodeTable {

	/** A node of which nothing is known. */
	public static final byte UNKNOWN = 0;

	private final Map<NodeId, Byte> states = new HashMap<NodeId, Byte>();

	private int version;

	public synchronized int getVersion() {
		return version;
	}

	/**
	 * @return the node's state, UNKNOWN for a node not in the table
	 */
	public synchronized byte getNodeState(NodeId node) {
		Byte state = states.get(node);
		return state == null ? UNKNOWN : state.byteValue();
	}

	public synchronized void setNodeState(NodeId node, byte state) {
		Byte old = states.put(node, Byte.valueOf(state));
		if (old == null || old.byteValue() != state)
			version++;
	}
}
