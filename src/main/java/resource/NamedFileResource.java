/*
 * A file resource whose reported name is a stored string instead of the file's own name. That
 * string is serialized as an optional block after the path written by FileResource.
 */
package resource;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class NamedFileResource extends FileResource {
	private String name;
	
	@Override
	public String getName() {
		// Replaces the file-name lookup, so Resource.equals and hashCode compare this string; it
		// stays null until it is read from a buffer.
		return name;
	}
	
	@Override
	public short getType() {
		return (short)1124;
	}
	
	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int bodyEnd = super.getSizeHint(buffer);
		byte numFields = buffer.get();
		for(int i=0; i<numFields; i++) {
			int blockLength = BufferCodec.readSerialized(buffer);
			int fieldId = buffer.getInt();
			int blockStart = buffer.position();
			switch (fieldId) {
			case 3373707:  // "name"
				name = BufferCodec.readUtf16String(buffer);
				break;
			default: {
				addBlock(buffer, blockLength, fieldId, bodyEnd);
			}
			}
			readBlock(buffer, blockStart, blockLength, fieldId);
		}
		return bodyEnd + 1;
	}


	@Override
	public int getBodySize(ByteBuffer buffer) {
		int bodyEnd = super.getBodySize(buffer);
		byte numFields = 0;
		int numFieldsOffset = reserveByte(buffer);
		if(name != null) {
			numFields++;
			int cpt = reserveLengthField(buffer, 3373707);
			BufferCodec.writeUtf16String(name, buffer);
			patchLength(buffer, cpt);
		}
		writeBlocks(buffer, numFields, numFieldsOffset, bodyEnd);
		return bodyEnd + 1;
	}
}
