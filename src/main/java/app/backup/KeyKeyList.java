package app.backup;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

/**
 * The keys of this machine's backup folders (user key and element key each), stored with the
 * settings.
 */
public class KeyKeyList extends SerialObject {

	private KeyKey[] keys = new KeyKey[0];

	public KeyKeyList() {
	}

	public KeyKey[] getKeys() {
		return keys;
	}

	public void setKeys(KeyKey[] keys) {
		this.keys = keys == null ? new KeyKey[0] : keys;
	}

	@Override
	public short getType() {
		return 4133;
	}

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int size = super.getSizeHint(buffer);
		int fieldCount = buffer.get();
		for (int i = 0; i < fieldCount; i++) {
			final int blockSize = BufferCodec.readSerialized(buffer);
			int fieldType = buffer.getInt();
			final int fieldPos = buffer.position();
			switch (fieldType) {
			case 3288564:
				// keys
				KeyKey[] read = new KeyKey[BufferCodec.readCompactInt(buffer)];
				for (int k = 0; k < read.length; k++)
					read[k] = KeyKey.createFromData(buffer);
				keys = read;
				break;
			default:
				addBlock(buffer, blockSize, fieldType, size);
				break;
			}
			readBlock(buffer, fieldPos, blockSize, fieldType);
		}
		return size + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buffer) {
		int size = super.getBodySize(buffer);
		byte fieldCount = 0;
		int fieldCountPos = reserveByte(buffer);

		// keys
		fieldCount++;
		final int pos = reserveLengthField(buffer, 3288564);
		BufferCodec.putVarInt(keys.length, buffer);
		for (KeyKey key : keys)
			key.toBytes(buffer);
		patchLength(buffer, pos);

		writeBlocks(buffer, fieldCount, fieldCountPos, size);
		return size + 1;
	}
}
