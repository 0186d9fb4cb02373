/*
 * Holds transfer flags (relay, retry, keep-alive, verbose) and a size limit, and reads or writes
 * them as tagged blocks in a ByteBuffer. getSizeHint assigns each field whose tag appears and
 * leaves the others at their current values. getBodySize always writes all five blocks.
 */
package app.net.settings;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class TransferSettings extends SerialObject {

	private boolean relayEnabled = false;

	private boolean retryEnabled = true;
	
	private boolean keepAlive = false;

	private boolean verbose = false;
	
	/**
	 * Defaults to Long.MAX_VALUE and is the only field decoded with readLong; the flags are single
	 * booleans.
	 */
	private long sizeLimit = Long.MAX_VALUE;
	
	public long getSizeLimit() {
		return sizeLimit;
	}

	public void setSizeLimit(long sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	public boolean isRelayEnabled() {
		return relayEnabled;
	}
	
	public boolean isVerbose() {
		return verbose;
	}

	public void setRelayEnabled(boolean enabled) {
		this.relayEnabled = enabled;
	}
	
	public void setRetryEnabled(boolean enabled) {
		this.retryEnabled = enabled;
	}

	@Override
	public short getType() {
		return 2506;
	}

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int size = super.getSizeHint(buffer);

		// One signed byte; getBodySize always counts five known fields.
		int fieldCount = buffer.get();
		for (int i = 0; i < fieldCount; i++) {

			// block size
			final int blockSize = BufferCodec.readSerialized(buffer);

			int fieldType = buffer.getInt();
			final int fieldPos = buffer.position();

			// Matched by tag, so the block order on the wire does not matter; a missing block
			// leaves its field untouched, such as retryEnabled staying true.
			switch (fieldType) {

			case 1145735930:
				// retry
				retryEnabled = BufferCodec.readBoolean(buffer);
				break;
				
			case 1987343840:
				// keepalive
				keepAlive = BufferCodec.readBoolean(buffer);
				break;
				
			case -1481491661:
				// verbose
				verbose = BufferCodec.readBoolean(buffer);
				break;
				
			case -1065510214:
				// relay enabled
				relayEnabled = BufferCodec.readBoolean(buffer);
				break;
				
			case -710337417:
				// size limit
				sizeLimit = BufferCodec.readLong(buffer);
				break;

			default:
				// Unlisted tags go to addBlock with their block size and tag.
				addBlock(buffer, blockSize, fieldType, size);
				break;
			}
			// Runs for every block after the switch, with the value's start position and stated
			// size.
			readBlock(buffer, fieldPos, blockSize, fieldType);
		}

		return size + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buffer) {
		int size = super.getBodySize(buffer);

		byte fieldCount = 0;
		// The count byte is reserved before any block and filled through writeBlocks once all five
		// are written.
		int fieldCountPos = reserveByte(buffer);

		// verbose
		fieldCount++;
		// Each block reserves a tagged length field, writes the value and then patches the length
		// at the reserved position, so the three calls must stay in this order.
		final int pos0 = reserveLengthField(buffer, -1481491661);
		BufferCodec.putBoolean(verbose, buffer);
		patchLength(buffer, pos0);

		// keepalive
		fieldCount++;
		final int pos1 = reserveLengthField(buffer, 1987343840);
		BufferCodec.putBoolean(keepAlive, buffer);
		patchLength(buffer, pos1);

		// size limit
		fieldCount++;
		final int pos2 = reserveLengthField(buffer, -710337417);
		BufferCodec.putLong(sizeLimit, buffer);
		patchLength(buffer, pos2);

		// relay enabled
		fieldCount++;
		final int pos3 = reserveLengthField(buffer, -1065510214);
		BufferCodec.putBoolean(relayEnabled, buffer);
		patchLength(buffer, pos3);

		// retry enabled
		fieldCount++;
		final int pos4 = reserveLengthField(buffer, 1145735930);
		BufferCodec.putBoolean(retryEnabled, buffer);
		patchLength(buffer, pos4);

		// Receives the count of five and the reserved byte's position, together with the
		// superclass size.
		writeBlocks(buffer, fieldCount, fieldCountPos, size);
		return size + 1;
	}
}
