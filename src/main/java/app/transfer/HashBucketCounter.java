/*
 * Tallies fragment entries by the node-state byte of their node, using that byte as an index into
 * the shared array. Entries without a node are skipped, and the array must cover every state
 * value.
 */
package app.transfer;

import app.backup.NodeTable;
import com.lanladex.common.tools.ValueCallback;
import fragment.FragmentEntry;

class HashBucketCounter implements ValueCallback {
	final PeerAvailability owner;
	private final NodeTable nodeTable;
	private final int[] counts;

	HashBucketCounter(PeerAvailability owner, NodeTable nodeTable, int[] counts) {
		this.owner = owner;
		this.nodeTable = nodeTable;
		this.counts = counts;
	}

	public void countItem(FragmentEntry value) {
		if(value.hasNode()) {
			byte idx = nodeTable.getNodeState(value.getNode());
			counts[idx]++;
		}
	}

	public void accept(Object item) {
		countItem((FragmentEntry) item);
	}
}
