/*
 * Serializable holder for one optional string, encoded as a count byte followed by blocks that
 * each carry a size and an id; blocks with ids it does not know are handed to addBlock.
 */
package account;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;
import java.util.Objects;

public class TextPayload extends SerialObject {
	private String text;

	@Override
	public String toString() {
		return text;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TextPayload)) {
			return false;
		}
		return Objects.equals(text, ((TextPayload) obj).text);
	}

	@Override
	public short getType() {
		return 81;
	}

	@Override
	public int getSizeHint(ByteBuffer buf) {
		final int headerSize = super.getSizeHint(buf);
		int size = 1;
		int blocks = buf.get();
		// Each block is a serialized size, an int id and a body. readBlock gets the body's start
		// and size after each block, whether or not the id was recognised.
		for (int i = 0; i < blocks; i++) {
			int blockSize = BufferCodec.readSerialized(buf);
			int blockId = buf.getInt();
			int start = buf.position();
			switch (blockId) {
			case 3059181:
				text = BufferCodec.readUtf16String(buf);
				break;
			default:
				// parser does not know it, so we need to keep the bytes
				addBlock(buf, blockSize, blockId, headerSize);
				break;
			}
			readBlock(buf, start, blockSize, blockId);
		}
		// Returns the header size plus one for the count byte, not the number of bytes consumed.
		return headerSize + size;
	}

	@Override
	public int getBodySize(ByteBuffer buf) {
		final int headerSize = super.getBodySize(buf);
		byte blocks = 0;
		int countPos = reserveByte(buf);
		// A null text writes no block of its own, leaving the count at zero. writeBlocks then
		// receives the count and the position reserved for it.
		if (text != null) {
			blocks++;
			int marker = reserveLengthField(buf, 3059181);
			BufferCodec.writeUtf16String(text, buf);
			patchLength(buf, marker);
		}
		int size = 1;
		writeBlocks(buf, blocks, countPos, headerSize);
		return headerSize + size;
	}
}
