/*
 * Holds a byte state per peer node id, together with a counter and a start time taken from the
 * monotonic clock. It writes them in a versioned binary layout: version byte 1, base time,
 * counter, entry count, then one node id and one state byte per entry. StateEntryWriter emits the
 * entries.
 */
package app.tick;

import app.ids.ClassIds;

import com.lanladex.common.data.NodeId;
import com.lanladex.common.tools.MonotonicClock;

import gnu.trove.TIntByteHashMap;

import java.nio.ByteBuffer;

public class PeerStateRecord {
	private static final int classId = ClassIds.PEER_STATE_RECORD;
	TIntByteHashMap stateMap;
	private int counter;
	private long baseTime;
	private long createdTime;

	public PeerStateRecord() {
		baseTime = MonotonicClock.elapsedMillis();
		createdTime = baseTime;
		counter = 0;
		stateMap = new TIntByteHashMap();

	}

	private PeerStateRecord(final ByteBuffer buf) {
		final byte version = buf.get();
		// The version check runs only when assertions are enabled.
		assert version == 1;
		baseTime = MonotonicClock.readTime(buf);
		counter = buf.getInt();

		final int size = buf.getInt();
		final TIntByteHashMap stateMap = new TIntByteHashMap(size);
		this.stateMap = stateMap;

		for (int i = 0; i < size; i++) {
			final NodeId nodeId = NodeId.createFromData(buf);
			final int id = nodeId.toInt();
			stateMap.put(id, buf.get());
		}
	}

	public void toBytes(final ByteBuffer b) {
		b.put((byte) 1); // version

		MonotonicClock.writeTime(baseTime, b);
		b.putInt(counter);
		// Locks stateMap so that the size written matches the number of entries the writer emits.
		synchronized (stateMap) {
			b.putInt(stateMap.size());
			stateMap.forEachEntry(new StateEntryWriter(this, b));
		}
	}

	public static PeerStateRecord fromBuffer(final ByteBuffer buf) {
		return new PeerStateRecord(buf);
	}

}
