/*
 * Carries a change for one folder: its own domain path, its anchor's key, a non-empty key path and
 * an ElementEntry built from the folder. getBodySize writes each non-null field as a tagged block,
 * and getSizeHint decodes those blocks back into the fields of an instance made with the
 * no-argument constructor. Blocks are matched by id, so the reader does not depend on the order
 * they were written in. A field whose block is absent stays null.
 */
package files;

import app.messages2.BaseMessage;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import app.element.FolderElement2;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ChangeSet extends BaseMessage {
	private static final int ID_PATH = -1413299531;
	private static final int ID_ANCHOR = -1378694209;
	private static final int ID_FULLPATH = -464880554;
	private static final int ID_BODY = 3440774;

	private FilePath folder;
	private ElementKey elementKey;
	private ElementKey[] keyPath;
	private ElementEntry entry;
	
	@Override
	public short getType() {
		return 1408;
	}
	
	/**
	 * Asserts a non-empty path and passes the folder's crypto context to the ElementEntry as its
	 * resolver.
	 */
	public ChangeSet(FolderElement2 folder, ElementKey[] path) {
		assert(path.length > 0);
		this.folder = folder.getOwnDomain();
		this.elementKey = folder.getAnchor().getKey();
		this.keyPath = path;
		entry = new ElementEntry(folder.getCryptoContext(), folder);
	}
	
	public ChangeSet() {
	}

	@Override
	public int getSizeHint(ByteBuffer source) {
		int result = super.getSizeHint(source);
		// The block count is a signed byte, so a count of zero or below reads no blocks.
		byte count = source.get();
		for (int i = 0; i < count; i++) {
			int size = BufferCodec.readSerialized(source);
			int id = source.getInt();
			int start = source.position();
			switch (id) {
			case ID_PATH:
				elementKey = ElementKey.createFromData(source);
				break;
			case ID_ANCHOR:
				int numElements = BufferCodec.readCompactInt(source);
				// A negative count, or one larger than the bytes left, is rejected with
				// BufferUnderflowException before the array is allocated.
				if (numElements < 0 || numElements > source.remaining())
					throw new BufferUnderflowException();
				keyPath = new ElementKey[numElements];
				for (int j = 0; j < numElements; j++) {
					ElementKey element = ElementKey.createFromData(source);
					keyPath[j] = element;
				}
				break;
			case ID_FULLPATH:
				folder = (FilePath)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(source);
				break;
			case ID_BODY:
				entry = (ElementEntry)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(source);
				break;
			default:
				// Ids this class does not know are passed to addBlock with their declared size
				// instead of failing the decode.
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
		// mainPos marks the byte reserved for the block count. writeBlocks receives it with the
		// final count once every block has been written.
		int mainPos = reserveByte(destination);
		int blockStart;
		
		if (elementKey != null) {
			count++;
			blockStart = reserveLengthField(destination, ID_PATH);
				elementKey.toBytes(destination);
			patchLength(destination, blockStart);
		}
		
		if (folder != null) {
			count++;
			blockStart = reserveLengthField(destination, ID_FULLPATH);
			folder.toBytes(destination);
			patchLength(destination, blockStart);
		}
		
		if (keyPath != null) {
			count++;
			blockStart = reserveLengthField(destination, ID_ANCHOR);
			int numElements = keyPath.length;
			BufferCodec.putVarInt(numElements, destination);
			for (int j = 0; j < keyPath.length; j++) {
				ElementKey element = keyPath[j];
				element.toBytes(destination);
			}
			patchLength(destination, blockStart);
		}
		
		if (entry != null) {
			count++;
			blockStart = reserveLengthField(destination, ID_BODY);
				entry.toBytes(destination);
			patchLength(destination, blockStart);
		}
		
		writeBlocks(destination, count, mainPos, result);
		return result + 1;
	}
}
