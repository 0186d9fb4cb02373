/*
 * Collects sharing links and link key pairs for file elements that canPublish allows. Once a
 * resolver is available, it turns each key pair into an ElementEntry keyed by its element key.
 * Only the link list and the key-to-entry map are serialized, as two tagged blocks; the key set
 * stays on the collecting side. handle must run before onResolverReady, and onResolverReady before
 * getBodySize, for the map to hold entries.
 */
package files;

import app.messages2.NotificationHandler;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import fetch.ElementResolver;
import app.element.FileElement;
import app.element.FolderElement2;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class ElementIndex extends NotificationHandler {
	private static final int ID_TREE = 3440774;
	private static final int ID_REFS = 445333603;

	private ArrayList nodes; // ArrayList<ElementLink>
	/**
	 * A set, so repeated notifications for the same key pair yield one entry, while nodes keeps
	 * every link added.
	 */
	private HashSet keys; // HashSet<KeyKey>
	private HashMap entriesByKey; // HashMap<ElementKey, ElementEntry>
	
	@Override
	public short getType() {
		return 1406;
	}
	
	/**
	 * Only this constructor creates keys. A decoded index leaves it null, so onResolverReady works
	 * only on an index built here.
	 */
	public ElementIndex(boolean immediately) {
		nodes = new ArrayList();
		keys = new HashSet();
		entriesByKey = new HashMap();
	}
	
	@Override
	public void handle(FileElement elem, boolean isInsert) {
		if (elem.canPublish(isInsert)) {
			nodes.add(elem.createSharing());
			keys.add(elem.getLinkKeyPair());
		}
	}

	public void onResolverReady(ElementResolver res) {
		for (Iterator it = keys.iterator(); it.hasNext();) {
			KeyKey data = (KeyKey) it.next();
			// Each key pair must resolve to a FolderElement2, otherwise the cast throws
			// ClassCastException.
			FolderElement2 folder = (FolderElement2) res.findElement(data);
			ElementEntry e = new ElementEntry(res, folder);
			// The map is keyed by the pair's elem key, so two pairs with the same elem key keep
			// only the later entry.
			entriesByKey.put(data.elem, e);
		}
	}
	
	public ElementIndex() {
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
			case ID_REFS:
				int numElements = BufferCodec.readCompactInt(source);
				nodes = new ArrayList();
				for (int j = 0; j < numElements; j++) {
					ElementLink element = ElementLink.read(source);
					nodes.add(element);
				}
				break;
			case ID_TREE:
				numElements = BufferCodec.readCompactInt(source);
				// The map is rebuilt from the block, so decoding replaces any earlier entries
				// rather than merging with them.
				entriesByKey = new HashMap();
				for (int j = 0; j < numElements; j++) {
					ElementKey key = ElementKey.createFromData(source);
					ElementEntry e = (ElementEntry)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(source);
					entriesByKey.put(key, e);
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
			assert(numElements == 0);
			patchLength(destination, blockStart);
		}
		
		if (entriesByKey != null) {
			count++;
			blockStart = reserveLengthField(destination, ID_TREE);
				int numElements = entriesByKey.size();
				BufferCodec.putVarInt(numElements, destination);
				// HashMap order is unspecified, so entries may be written in any order; the reader
				// restores them by key.
				for (Iterator it = entriesByKey.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					ElementKey key = (ElementKey) entry.getKey();
					ElementEntry data = (ElementEntry) entry.getValue();
					key.toBytes(destination);
					data.toBytes(destination);
					// Counting down lets the assertion below confirm that the iteration yielded
					// exactly the size written as the prefix.
					numElements--;
				}
			assert(numElements == 0);
			patchLength(destination, blockStart);
		}
		
		writeBlocks(destination, count, mainPos, result);
		return result + 1;
	}
}
