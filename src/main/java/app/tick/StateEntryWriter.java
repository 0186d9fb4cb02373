package app.tick;

import gnu.trove.TIntByteProcedure;

import java.nio.ByteBuffer;

/**
 * Writes each entry of a {@link PeerStateRecord}'s state map to a buffer.
 */
class StateEntryWriter implements TIntByteProcedure {
	final PeerStateRecord owner;
	final private ByteBuffer buf;

	StateEntryWriter(final PeerStateRecord state, final ByteBuffer buf) {
		owner = state;
		this.buf = buf;
	}

	/**
	 * Writes a 4-byte node id and then the state byte. Returning true lets the iteration visit
	 * every entry.
	 */
	@Override
	public boolean execute(final int nodeId, final byte state) {
		buf.putInt(nodeId);
		buf.put(state);
		return true;
	}
}
