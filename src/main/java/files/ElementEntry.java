/*
 * Describes a folder element by a public sharing link, plus a folder path and a size obtained
 * through a resolver. It is written and read as tagged blocks: the size block always, and the link
 * and path only when non-null.
 */
package files;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import fetch.ElementResolver;
import app.element.FolderElement2;

import java.nio.ByteBuffer;

public class ElementEntry extends SerialObject {
	private static final int ID_OWNERKEY = 3321850;
	private static final int ID_FOLDER = 3433509;
	private static final int ID_SIZE = 1464125841;

	private ElementLink ownerKey;
	private FilePath folder;
	private long size;
	private boolean initialized = false;
	
	@Override
	public short getType() {
		return 1440;
	}
	
	public ElementEntry(ElementResolver res, FolderElement2 elem) {
		ownerKey = elem.createSharing();
		folder = elem.unlockIfNeeded(res);
		size = elem.getSizeFor(res);
		// The link from createSharing must be public, though this is checked only when assertions
		// are enabled.
		assert(ownerKey.isPublic());
	}
	
	public ElementEntry() {
	}
	
	@Override
	public int getSizeHint(ByteBuffer source) {
		int result = super.getSizeHint(source);
		byte count = source.get();
		for (int i = 0; i < count; i++) {
			// This local size is the block length and shadows the field, which is why the ID_SIZE
			// case assigns through this.size.
			int size = BufferCodec.readSerialized(source);
			int id = source.getInt();
			int start = source.position();
			switch (id) {
			case ID_OWNERKEY:
				ownerKey = ElementLink.read(source);
				break;
			case ID_FOLDER:
				folder = (FilePath)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(source);
				break;
			case ID_SIZE:
				this.size = BufferCodec.readLong(source);
				break;
			default:
				// Unknown ids go to addBlock rather than aborting the decode.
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
		
		// the size block is always written
		count++;
		int blockStart = reserveLengthField(destination, ID_SIZE);
			BufferCodec.putLong(size, destination);
		patchLength(destination, blockStart);
			
		// A decoded entry whose link block was absent keeps ownerKey null and is written back
		// without it.
		if (ownerKey != null) {
			count++;
			blockStart = reserveLengthField(destination, ID_OWNERKEY);
				ownerKey.toBytes(destination);
			patchLength(destination, blockStart);
		}
		
		if (folder != null) {
			count++;
			blockStart = reserveLengthField(destination, ID_FOLDER);
				folder.toBytes(destination);
			patchLength(destination, blockStart);
		}
		
		writeBlocks(destination, count, mainPos, result);
		return result + 1;
	}
}
