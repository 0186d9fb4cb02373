/*
 * Carries arrays of offsets, sizes, ids and names plus a current index, a version and a timestamp
 * as a message made of tagged blocks. getSizeHint reads a block count, then for each block a size
 * and an int tag; it decodes known tags into the fields, passes unknown ones to addBlock, and
 * calls readBlock after every block. getBodySize writes the fields back as blocks, skips null
 * arrays, and hands the final block count to writeBlocks. Reading dispatches on the tag, so the
 * order of blocks in the buffer does not matter.
 */
package com.lanladex.common.tools;

import com.lanladex.common.compiler.serialization.SerialObject;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ArrayRecordMessage extends SerialObject {

	private long[] offsets;

	private long[] sizes;

	private long[] ids;

	private String[] names;

	/**
	 * current and version keep these defaults (0 and 1) when the incoming message has no block for
	 * them.
	 */
	private int current = 0;

	private int version = 1;

	private long timestamp;

	@Override
	public short getType() {
		return 2801;
	}

	/**
	 * A negative count also throws; for example a count of 5 with only 3 bytes remaining fails
	 * before any array is allocated.
	 */
	private static int checkArrayLength(int length, ByteBuffer buf) {
		// every element occupies at least one byte of the buffer
		if (length < 0 || length > buf.remaining())
			throw new BufferUnderflowException();
		return length;
	}

	@Override
	public int getSizeHint(ByteBuffer buf) {
		int startPos = super.getSizeHint(buf);
		// The count is a signed byte, so at most 127 blocks are read and a value above 127 reads
		// as negative and skips the loop.
		byte attributes = buf.get();

		for (int i = 0; i < attributes; i++) {

			int blockSize = BufferCodec.readSerialized(buf);
			int blockType = buf.getInt();

			// Remembered so that readBlock gets the start of the body along with blockSize,
			// whichever branch below consumed it.
			int posBeforeAttributeBody = buf.position();

			switch (blockType) {
			case 3016401: {
				timestamp = BufferCodec.readLong(buf);
				break;
			}
			case -1077615828: {
				version = BufferCodec.readIntValue(buf);
				break;
			}
			case -602415628: {
				// Each array block holds a compact element count followed by the elements, the
				// same layout getBodySize writes with putVarInt.
				int length = checkArrayLength(BufferCodec.readCompactInt(buf), buf);
				names = new String[length];
				for (int i0 = 0; i0 < length; i0++) {
					names[i0] = BufferCodec.readUtf16String(buf);
				}
				break;
			}
			case 1064538126: {
				int length = checkArrayLength(BufferCodec.readCompactInt(buf), buf);
				sizes = new long[length];
				for (int i0 = 0; i0 < length; i0++) {
					sizes[i0] = BufferCodec.readLong(buf);
				}
				break;
			}
			case 1126940025: {
				current = BufferCodec.readIntValue(buf);
				break;
			}
			case -362243017: {
				int length = checkArrayLength(BufferCodec.readCompactInt(buf), buf);
				offsets = new long[length];
				for (int i0 = 0; i0 < length; i0++) {
					offsets[i0] = BufferCodec.readLong(buf);
				}
				break;
			}
			case 844740128: {
				int length = checkArrayLength(BufferCodec.readCompactInt(buf), buf);
				ids = new long[length];
				for (int i0 = 0; i0 < length; i0++) {
					ids[i0] = BufferCodec.readLong(buf);
				}
				break;
			}

			default: {
				// Store any unknown blocks.
				addBlock(buf, blockSize, blockType, startPos);
			}
			}

			readBlock(buf, posBeforeAttributeBody, blockSize, blockType);
		}

		return 1 + startPos;
	}

	@Override
	public int getBodySize(ByteBuffer buf) {
		// Counts every block written below; writeBlocks receives this total together with the byte
		// reserved at posAttributes.
		byte attributes = 0;
		int startPos = super.getBodySize(buf);

		// Reserve attribut count.
		int posAttributes = reserveByte(buf);

		attributes += 1;
		// Each block's body is written between reserveLengthField with its tag and patchLength on
		// the position that call returned.
		int posTimestamp_1 = reserveLengthField(buf, 3016401);
		BufferCodec.putLong(timestamp, buf);
		patchLength(buf, posTimestamp_1);

		// A null array writes no block at all, so a reader leaves that field null, whereas
		// timestamp, current and version are always written.
		if (names != null) {

			attributes += 1;
			int posArray_1 = reserveLengthField(buf, -602415628);
			BufferCodec.putVarInt(names.length, buf);
			for (String e1 : names) {
				BufferCodec.writeUtf16String(e1, buf);
			}
			patchLength(buf, posArray_1);

		}

		attributes += 1;
		int posCurrent_3 = reserveLengthField(buf, 1126940025);
		BufferCodec.putInt(current, buf);
		patchLength(buf, posCurrent_3);

		if (ids != null) {

			attributes += 1;
			int posArray_4 = reserveLengthField(buf, 844740128);
			BufferCodec.putVarInt(ids.length, buf);
			for (long e4 : ids) {
				BufferCodec.putLong(e4, buf);
			}
			patchLength(buf, posArray_4);

		}

		if (offsets != null) {

			attributes += 1;
			int posArray_5 = reserveLengthField(buf, -362243017);
			BufferCodec.putVarInt(offsets.length, buf);
			for (long e5 : offsets) {
				BufferCodec.putLong(e5, buf);
			}
			patchLength(buf, posArray_5);

		}

		attributes += 1;
		int posVersion_7 = reserveLengthField(buf, -1077615828);
		BufferCodec.putInt(version, buf);
		patchLength(buf, posVersion_7);

		if (sizes != null) {

			attributes += 1;
			int posArray_8 = reserveLengthField(buf, 1064538126);
			BufferCodec.putVarInt(sizes.length, buf);
			for (long e8 : sizes) {
				BufferCodec.putLong(e8, buf);
			}
			patchLength(buf, posArray_8);

		}

		writeBlocks(buf, attributes, posAttributes, startPos);
		return 1 + startPos;
	}
}
