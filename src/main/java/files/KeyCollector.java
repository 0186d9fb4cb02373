/*
 * Gathers element links, one per handled file element, together with a skip flag that is the
 * inverse of the root-request argument. The list and the flag are serialized as tagged blocks,
 * with the flag block after the list.
 */
package files;

import app.messages2.NotificationHandler;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.tools.BufferCodec;
import app.element.FileElement;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class KeyCollector extends NotificationHandler {
	private static final int ID_DEEP = -948638070;
	private static final int ID_REFS = 445333603;

	private ArrayList nodes;
	private boolean skipSelf;

	@Override
	public short getType() {
		return 1401;
	}
	
	public KeyCollector(boolean isRootRequest) {
		nodes = new ArrayList();
		// Example: a root request stores false, and any other request stores true.
		skipSelf = !isRootRequest;
	}

	/**
	 * Appends without checking for duplicates. The list is null on an instance made with the
	 * no-argument constructor until an ID_REFS block is decoded.
	 */
	public void collect(ElementLink link) {
		nodes.add(link);
	}

	@Override
	public void handle(FileElement elem, boolean ongoing) {
		// Every handled element is collected; the ongoing flag is not consulted.
		collect(new ElementLink(elem.getKey()));
	}

	public KeyCollector() {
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
			case ID_DEEP:
				// A decoded flag overrides the value derived in the constructor.
				skipSelf = BufferCodec.readBoolean(source);
				break;
			case ID_REFS:
				int numElements = BufferCodec.readCompactInt(source);
				// Decoding replaces the list, discarding any links collected before.
				nodes = new ArrayList();
				for (int j = 0; j < numElements; j++) {
					ElementLink element = ElementLink.read(source);
					nodes.add(element);
				}
				break;
			default:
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
		int mainPos = reserveByte(destination);
		int blockStart;
		
		if (nodes != null) {
			count++;
			blockStart = reserveLengthField(destination, ID_REFS);
				int numElements = nodes.size();
				BufferCodec.putVarInt(numElements, destination);
				for (Iterator it = nodes.iterator(); it.hasNext();) {
					ElementLink element = (ElementLink) it.next();
					element.toBytes(destination);
					numElements--;
				}
			// Confirms that the iteration matched the count written ahead of the links.
			assert(numElements == 0);
			patchLength(destination, blockStart);
		}
		
		// the skip flag is always written
		count++;
		
		blockStart = reserveLengthField(destination, ID_DEEP);
			BufferCodec.putBoolean(skipSelf, destination);
		patchLength(destination, blockStart);

		writeBlocks(destination, count, mainPos, result);
		return result + 1;
	}
}
