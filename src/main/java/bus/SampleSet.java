/*
 * Holds a list of FlaggedMessage samples and encodes it as one count-prefixed block among the
 * SerialObject blocks.
 */
package bus;

import app.messages.FlaggedMessage;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Serializable list of monitoring samples.
 */
public class SampleSet extends SerialObject {

	/**
	 * Raw list whose elements are cast to FlaggedMessage when read and written; it is only ever
	 * assigned new lists, so it is never null.
	 */
	private ArrayList entries = new ArrayList();

	@Override
public short getType() {
		return 2907;
	}

	@Override
	public int getSizeHint(ByteBuffer buf) {
		final int headerSize = super.getSizeHint(buf);
		int size = 1;
		int blocks = buf.get();
		for (int i = 0; i < blocks; i++) {
			int blockSize = BufferCodec.readSerialized(buf);
			int blockId = buf.getInt();
			int start = buf.position();
			switch (blockId) {
				case 1094603199: {
					int count = BufferCodec.readCompactInt(buf);
					// Decoding replaces the list rather than appending to it, so a second block
					// with this id would keep only its own items.
					entries = new ArrayList();
					for (int j = 0; j < count; j++) {
						FlaggedMessage item = (FlaggedMessage) ObjectSerializer.INSTANCE
							.getSerializationManager().readFrom(buf);
						entries.add(item);
					}
					break;
				}
				default:
					// parser does not know it, so we need to keep the bytes
					addBlock(buf, blockSize, blockId, headerSize);
					break;
			}
			readBlock(buf, start, blockSize, blockId);
		}
		return headerSize + size;
	}

	@Override
	public int getBodySize(ByteBuffer buf) {
		final int headerSize = super.getBodySize(buf);
		byte blocks = 0;
		int countPos = reserveByte(buf);
		// Because entries is never null, this block is always written, and an empty list writes a
		// count of 0 and no items.
		if (entries != null) {
			blocks++;
			int marker = reserveLengthField(buf, 1094603199);
			int persons = entries.size();
			BufferCodec.putVarInt(persons, buf);
			for (Iterator iter = entries.iterator(); iter.hasNext();) {
				FlaggedMessage item = (FlaggedMessage) iter.next();
				item.toBytes(buf);
				// Counts down from the size so the assert can confirm that the iterator yielded
				// exactly that many items.
				persons--;
			}
			assert persons == 0;
			patchLength(buf, marker);
		}
		int size = 1;
		writeBlocks(buf, blocks, countPos, headerSize);
		return headerSize + size;
	}
}
