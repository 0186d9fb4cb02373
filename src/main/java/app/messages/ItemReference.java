/*
 * Serializes an expiry time and an optional tag as blocks keyed by int ids, after the
 * FlaggedMessage part. getSizeHint fills fields from whatever ids arrive. getBodySize writes tag
 * first when it is present, then expiry, and passes the block count to writeBlocks.
 */
package app.messages;

import com.lanladex.common.tools.BufferCodec;
import java.nio.ByteBuffer;

public class ItemReference extends FlaggedMessage {

	private long expiry;
	private String tag;

	

	@Override public short getType() {  return (short) 2910; }

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int sizeHint = super.getSizeHint(buffer);
		int bs = buffer.get();
		for (int i=0; i<bs; i++) {
		int iType = BufferCodec.readSerialized(buffer); int fieldNr = buffer.getInt();
		int posRes = buffer.position();
		// fields with an unknown id go to addBlock
		switch (fieldNr) {
		// This expiry id is the same as StatusReport's, and the tag id below matches the one in
		// ContactCard and NumberedNote.
		case 1330420718: {
			expiry = BufferCodec.readLong(buffer);
			break;
		}
		case 624436518: {
			tag = BufferCodec.readUtf16String(buffer);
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
		if (tag != null) {
			bc++; int lengthPos = reserveLengthField(buffer, 624436518);
			BufferCodec.writeUtf16String(tag, buffer);
			patchLength(buffer, lengthPos);
		}
		bc++; int lengthPos = reserveLengthField(buffer, 1330420718);
		BufferCodec.putLong(expiry, buffer);
		patchLength(buffer, lengthPos);
		writeBlocks(buffer, bc, sizeBytePos, res);
		return res + 1;
	}
}
