/*
 * Encodes and decodes a file-transfer record of three longs and two strings through
 * FlaggedMessage's block helpers. getSizeHint reads a count byte, then for each block a serialized
 * type and an int id, and fills the matching field or passes the block to addBlock. getBodySize
 * writes the count slot and one length-patched block per field. The longs are always written and
 * fileName and mimeType only when non-null, so bc counts between three and five blocks.
 */
package app.messages;

import com.lanladex.common.tools.BufferCodec;
import java.nio.ByteBuffer;

public class FileTransfer extends FlaggedMessage {

	private long createdAt;
	private long totalBytes;
	private long ownerId;
	private String fileName;
	private String mimeType;

	

	@Override public short getType() {  return (short) 2945; }

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int sizeHint = super.getSizeHint(buffer);
		int bs = buffer.get();
		for (int i=0; i<bs; i++) {
		int iType = BufferCodec.readSerialized(buffer); int fieldNr = buffer.getInt();
		// posRes is the offset just after the id, taken before the switch consumes the value. It
		// is passed to readBlock for every block, known or not.
		int posRes = buffer.position();
		// fields with an unknown id go to addBlock
		switch (fieldNr) {
		case -1884274053: {
			createdAt = BufferCodec.readLong(buffer);
			break;
		}
		case 3599307: {
			ownerId = BufferCodec.readLong(buffer);
			break;
		}
		case 94546891: {
			totalBytes = BufferCodec.readLong(buffer);
			break;
		}
		case -799713412: {
			mimeType = BufferCodec.readUtf16String(buffer);
			break;
		}
		case 575402001: {
			fileName = BufferCodec.readUtf16String(buffer);
			break;
		}
			default:
				addBlock(buffer, iType, fieldNr, sizeHint);
				break;
			}
 readBlock(buffer, posRes, iType, fieldNr); }
	return sizeHint + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buffer) {
		int res = super.getBodySize(buffer);
		// number of fields written
		byte bc = 0;
		int sizeBytePos = reserveByte(buffer);
		int lengthPos = reserveLengthField(buffer, 94546891);
		BufferCodec.putLong(totalBytes, buffer);
		patchLength(buffer, lengthPos);
		// This increment counts the totalBytes block above. In the later lines, the bc++ at the
		// start of a line counts the block that line begins.
		bc++;
		if (fileName != null) {
			bc++; lengthPos = reserveLengthField(buffer, 575402001);
			BufferCodec.writeUtf16String(fileName, buffer);
			patchLength(buffer, lengthPos);
		}
		if (mimeType != null) {
			bc++; lengthPos = reserveLengthField(buffer, -799713412);
			BufferCodec.writeUtf16String(mimeType, buffer);
			patchLength(buffer, lengthPos);
		}
		bc++; lengthPos = reserveLengthField(buffer, -1884274053);
		BufferCodec.putLong(createdAt, buffer);
		patchLength(buffer, lengthPos);
		bc++; lengthPos = reserveLengthField(buffer, 3599307);
		BufferCodec.putLong(ownerId, buffer);
		patchLength(buffer, lengthPos);
		writeBlocks(buffer, bc, sizeBytePos, res);
		return res + 1;
	}
}
