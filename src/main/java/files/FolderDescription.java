/*
 * Pairs a text description with the sharing link of the element it describes, written and read as
 * up to two tagged blocks.
 */
package files;

import app.messages2.BaseMessage;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.tools.BufferCodec;
import app.element.Element;
import app.element.FolderElement2;

import java.nio.ByteBuffer;

public class FolderDescription extends BaseMessage {
	private static final int ID_DESCRIPTION = -1724546052;
	private static final int ID_PATH = -1388078892;

	private String description;
	private ElementLink parentKey;

	@Override
	public short getType() {
		return 1410;
	}
	
	public FolderDescription(Element elem, String strData) {
		this.description = strData;
		// The link is taken only for a FolderElement2. For any other element parentKey stays null
		// and no ID_PATH block is written.
		if (elem instanceof FolderElement2)
			this.parentKey = elem.getSharing();
	}
	
	public FolderDescription() {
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
			case ID_DESCRIPTION:
				// The description is carried as a UTF-16 string, matching writeUtf16String in
				// getBodySize.
				description = BufferCodec.readUtf16String(source);
				break;
			case ID_PATH:
				parentKey = ElementLink.read(source);
				break;
			default:
				// Blocks with other ids are kept through addBlock.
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
		// The count byte is reserved first and filled by writeBlocks, because the number of
		// non-null fields is only known at the end.
		int mainPos = reserveByte(destination);
		int blockStart;
		
		if (description != null) {
			count++;
			blockStart = reserveLengthField(destination, ID_DESCRIPTION);
				BufferCodec.writeUtf16String(description, destination);
			patchLength(destination, blockStart);
		}
		
		if (parentKey != null) {
			count++;
			blockStart = reserveLengthField(destination, ID_PATH);
				parentKey.toBytes(destination);
			patchLength(destination, blockStart);
		}
		
		writeBlocks(destination, count, mainPos, result);
		return result + 1;
	}
}
