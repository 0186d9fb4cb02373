/*
 * Describes an element by name relative to its anchor folder. create returns null when there is no
 * anchor and a name-only message for a file element. For any other element it returns the
 * own-domain path with its last part replaced by fn, plus the keys from the anchor down to the
 * parent, which buildKeyPath gathers by walking up the parent chain. Each non-null field travels
 * as a tagged block.
 */
package files;

import app.messages2.BaseMessage;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import app.element.ContainerElement;
import app.element.Element;
import app.element.FileElement;
import app.element.FolderElement2;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class NamedKeyPath extends BaseMessage {
	private static final int ID_PATH = -1413299531;
	private static final int ID_NAME = 3373707;
	private static final int ID_FOLDER = 3433509;

	private String name;
	private ElementKey[] keyPath; // keys from the anchor down to the element's parent
	private FilePath folder;

	@Override
	public short getType() {
		return 1405;
	}
	
	public NamedKeyPath(FilePath path, String name, ElementKey[] keys) {
		this.name = name;
		this.keyPath = keys;
		this.folder = path;
	}
	
	public NamedKeyPath() {
	}

	/**
	 * Recurses upward until ptr's key equals the anchor's, then sizes the array there to the depth
	 * reached; on the way back each level writes its key at length minus its depth. ptr must have
	 * the anchor among its ancestors. Example: with A the anchor and B and C below it, the calls
	 * for C(1), B(2) and A(3) create an array of length 3 and fill A at 0, B at 1 and C at 2.
	 */
	protected static ElementKey[] buildKeyPath(ContainerElement ptr,
		FolderElement2 anchor, int position) {
		ElementKey[] result;
		if (ptr.getKey().equals(anchor.getKey())) {
			result = new ElementKey[position];
		} else {
			result = buildKeyPath(ptr.getParent(), anchor, position + 1);
		}
		result[result.length - position] = ptr.getKey();
		return result;
	}
	
	public static BaseMessage create(FileName fn, Element elem) {
		FolderElement2 anchor = elem.getAnchor();
		// The null-anchor check comes before the file case, so a file without an anchor also
		// yields null.
		if (anchor == null)
			return null;
		else if (elem instanceof FileElement)
			return new NamedKeyPath(null, fn.getName(), null);
		else {
			FilePath folder = elem.getOwnDomain();
			folder.replaceLast(fn);
			// The anchor itself gets an empty, not null, key path, so a count of zero is still
			// written.
			ElementKey[] keyPath = elem.getKey().equals(anchor.getKey()) 
				? new ElementKey[0]
				: buildKeyPath(elem.getParent(), anchor, 1);
			return new NamedKeyPath(folder, fn.getName(), keyPath);
		}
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
			case ID_FOLDER:
				folder = (FilePath)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(source);
				break;
			case ID_NAME:
				name = BufferCodec.readUtf16String(source);
				break;
			case ID_PATH:
				int numElements = BufferCodec.readCompactInt(source);
				// The count is bounded by the remaining bytes before allocating, and negative or
				// larger values throw BufferUnderflowException.
				if (numElements < 0 || numElements > source.remaining())
					throw new BufferUnderflowException();
				keyPath = new ElementKey[numElements];
				for (int j = 0; j < numElements; j++) {
					ElementKey element = ElementKey.createFromData(source);
					keyPath[j] = element;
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
		
		if (keyPath != null) {
			count++;
			blockStart = reserveLengthField(destination, ID_PATH);
			int numElements = keyPath.length;
			BufferCodec.putVarInt(numElements, destination);
			for (int j = 0; j < keyPath.length; j++) {
				ElementKey element = keyPath[j];
				element.toBytes(destination);
			}
			patchLength(destination, blockStart);
		}
		
		if (name != null) {
			count++;
			blockStart = reserveLengthField(destination, ID_NAME);
				BufferCodec.writeUtf16String(name, destination);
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
