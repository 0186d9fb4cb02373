/*
 * Pairs an element key with a file name and encodes them as tagged blocks, the name before the
 * key; the reader accepts either order.
 */
package files;

import app.messages2.BaseMessage;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class NamedElementKey extends BaseMessage {
	private static final int ID_KEY = 506342240;
	private static final int ID_NAME = 1028554796;

	private String fileName;
	private ElementKey elementKey;

	@Override
	public short getType() {
		return 1407;
	}
	
	public NamedElementKey(ElementKey elem, String name) {
		// A null name is rejected only when assertions are enabled. The element key is not checked
		// and, if null, is left out of the encoding.
		assert(name != null);
		this.fileName = name;
		this.elementKey = elem;
	}
	
	public NamedElementKey() {
	}

	@Override
	public int getSizeHint(ByteBuffer source) {
		int result = super.getSizeHint(source);
		byte count = source.get();
		for (int i = 0; i < count; i++) {
			int size = BufferCodec.readSerialized(source);
			int id = source.getInt();
			int start = source.position();
			switch (id) {
			case ID_KEY:
				elementKey = ElementKey.createFromData(source);
				break;
			case ID_NAME:
				// Names are UTF-16 strings, matching writeUtf16String below.
				fileName = BufferCodec.readUtf16String(source);
				break;
			default:
				// Unknown ids go to addBlock rather than failing.
				addBlock(source, size, id, result);
			}
			readBlock(source, start, size, id);
		}
		return result + 1;
	}

	@Override
	public int getBodySize(ByteBuffer destination) {
		int result = super.getBodySize(destination);
		byte count = 0;
		// Reserves the count byte that writeBlocks fills in once the number of written blocks is
		// known.
		int mainPos = reserveByte(destination);
		int blockStart;
		
		if (fileName != null) {
			count++;
			blockStart = reserveLengthField(destination, ID_NAME);
				BufferCodec.writeUtf16String(fileName, destination);
			patchLength(destination, blockStart);
		}
		
		if (elementKey != null) {
			count++;
			blockStart = reserveLengthField(destination, ID_KEY);
				elementKey.toBytes(destination);
			patchLength(destination, blockStart);
		}

		writeBlocks(destination, count, mainPos, result);
		return result + 1;
	}
}
