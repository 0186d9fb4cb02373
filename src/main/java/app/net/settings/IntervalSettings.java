/*
 * Holds a worker thread count and an interval in nanoseconds, and reads or writes them as tagged
 * blocks in a ByteBuffer. getSizeHint decodes by tag and getBodySize encodes. Both fields are
 * always written, so getBodySize counts two known fields.
 */
package app.net.settings;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class IntervalSettings extends SerialObject {

	private int threadCount = 5;

	/**
	 * 1000000000 nanoseconds is one second.
	 */
	private long intervalNanos = 1000000000l;

	@Override
	public short getType() {
		return 2505;
	}

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int size = super.getSizeHint(buffer);

		int fieldCount = buffer.get();
		for (int i = 0; i < fieldCount; i++) {

			// block size
			final int blockSize = BufferCodec.readSerialized(buffer);

			int fieldType = buffer.getInt();
			final int fieldPos = buffer.position();

			// Matched by tag, so interval and thread count may arrive in either order; a stream
			// missing one keeps that field's default.
			switch (fieldType) {

			case -645961548:
				// interval nanos
				intervalNanos = BufferCodec.readLong(buffer);
				break;

			case -1071220548:
				// thread count
				threadCount = BufferCodec.readIntValue(buffer);
				break;

			default:
				// Unlisted tags are passed to addBlock with their size and tag.
				addBlock(buffer, blockSize, fieldType, size);
				break;
			}
			// Called for every block after the switch, with the value's start position and stated
			// size.
			readBlock(buffer, fieldPos, blockSize, fieldType);
		}

		return size + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buffer) {
		int size = super.getBodySize(buffer);

		byte fieldCount = 0;
		// Reserved before writing because the final count of two is only passed in at the end,
		// through writeBlocks.
		int fieldCountPos = reserveByte(buffer);

		// thread count
		fieldCount++;
		final int threadCountPos = reserveLengthField(buffer, -1071220548);
		BufferCodec.putInt(threadCount, buffer);
		patchLength(buffer, threadCountPos);

		// interval nanos
		fieldCount++;
		final int intervalNanosPos = reserveLengthField(buffer, -645961548);
		BufferCodec.putLong(intervalNanos, buffer);
		patchLength(buffer, intervalNanosPos);

		writeBlocks(buffer, fieldCount, fieldCountPos, size);
		return size + 1;
	}
}
