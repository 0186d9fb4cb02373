/*
 * Serializable message with type code 4122 that carries a version number and optional arrays of
 * key indexes and chunk indexes. getBodySize writes a count byte, then tagged fields, each with
 * reserveLengthField before and patchLength after the value, and writeBlocks receives the final
 * count. getSizeHint dispatches on each tag, so field order on the wire is free, and unknown tags
 * are passed to addBlock.
 */
package messages2;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class KeyIndexMessage extends SerialObject {
	private long version;
	private int keyIndexes[];
	private int chunkIndexes[];

	@Override
	public short getType() {
		return 4122;
	}

	@Override
	public int getSizeHint(final ByteBuffer source) {
		int size = super.getSizeHint(source);
		byte count = source.get();
		for (int i = 0; i < count; ++i) {
			int s = BufferCodec.readSerialized(source);
			int t = source.getInt();
			int p = source.position();
			switch (t) {
			case FIELD_chunkIndexes:
				// Before allocating, the count is checked: with 10 bytes remaining, a count of
				// 1000 throws BufferUnderflowException instead of creating a 1000-element array.
				int n = checkedCount(source, BufferCodec.readCompactInt(source));
				chunkIndexes = new int[n];
				for (int j = 0; j < n; ++j) {
					chunkIndexes[j] = BufferCodec.readIntValue(source);
				}
				break;
			case FIELD_keyCount:
				// The tag named FIELD_keyCount carries the version value.
				version = BufferCodec.readLong(source);
				break;
			case FIELD_keyIndexes:
				n = checkedCount(source, BufferCodec.readCompactInt(source));
				keyIndexes = new int[n];
				for (int j = 0; j < n; ++j) {
					keyIndexes[j] = BufferCodec.readIntValue(source);
				}
				break;
			default:
				addBlock(source, s, t, size);
			}
			readBlock(source, p, s, t);
		}
		return size + 1;
	}

	@Override
	public int getBodySize(final ByteBuffer out) {
		int s = super.getBodySize(out);
		byte fc = 0;
		int y = reserveByte(out);
		fc++;
		// The version is always written, while each array is written only when it is non-null, so
		// the field count ranges from 1 to 3.
		int x = reserveLengthField(out, FIELD_keyCount);
		BufferCodec.putLong(version, out);
		patchLength(out, x);
		if (chunkIndexes != null) {
			fc++;
			x = reserveLengthField(out, FIELD_chunkIndexes);
			// The length is written as a var int and each element with putInt, which pairs with
			// readCompactInt and readIntValue on the read side.
			BufferCodec.putVarInt(chunkIndexes.length, out);
			for (int a : chunkIndexes)
				BufferCodec.putInt(a, out);
			patchLength(out, x);
		}
		if (keyIndexes != null) {
			fc++;
			x = reserveLengthField(out, FIELD_keyIndexes);
			BufferCodec.putVarInt(keyIndexes.length, out);
			for (int a : keyIndexes)
				BufferCodec.putInt(a, out);
			patchLength(out, x);
		}
		writeBlocks(out, fc, y, s);
		return s + 1;
	}

	private static int checkedCount(final ByteBuffer source, final int n) {
		// Rejects negative counts and any count larger than the bytes left in the buffer.
		if (n < 0 || n > source.remaining())
			throw new BufferUnderflowException();
		return n;
	}

	private static final int FIELD_chunkIndexes = -1335444549;
	private static final int FIELD_keyCount = -96015989;
	private static final int FIELD_keyIndexes = 111578632;
}
