/*
 * Serializes a message of five fields as id-tagged blocks that follow the FlaggedMessage part.
 * getBodySize reserves a count byte slot, then writes each field as an int id and its value,
 * patching that block's length after the value. getSizeHint reads the count and loops over the
 * blocks, storing known ids into fields and handing unknown ids to addBlock. Both methods start by
 * delegating to the superclass, so the inherited data comes before this class's blocks. amount is
 * always written; the four strings are written only when non-null.
 */
package app.messages;

import com.lanladex.common.tools.BufferCodec;
import java.nio.ByteBuffer;

public class ContactCard extends FlaggedMessage {

	private long amount;
	private String tag;
	private String title;
	private String subtitle;
	private String footer;

	

	@Override public short getType() {  return (short) 2911; }

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int sizeHint = super.getSizeHint(buffer);
		int bs = buffer.get();
		for (int i=0; i<bs; i++) {
		int iType = BufferCodec.readSerialized(buffer); int fieldNr = buffer.getInt();
		int posRes = buffer.position();
		// fields with an unknown id go to addBlock
		switch (fieldNr) {
		case 1641480930: {
			amount = BufferCodec.readLong(buffer);
			break;
		}
		case 1348772584: {
			footer = BufferCodec.readUtf16String(buffer);
			break;
		}
		case 96619420: {
			title = BufferCodec.readUtf16String(buffer);
			break;
		}
		case 624436518: {
			tag = BufferCodec.readUtf16String(buffer);
			break;
		}
		case 109512406: {
			subtitle = BufferCodec.readUtf16String(buffer);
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
		// The count is known only after the optional blocks are written, so a byte position is
		// reserved here and passed with bc to writeBlocks at the end.
		int sizeBytePos = reserveByte(buffer);
		if (title != null) {
			bc++; int lengthPos = reserveLengthField(buffer, 96619420);
			BufferCodec.writeUtf16String(title, buffer);
			patchLength(buffer, lengthPos);
		}
		if (tag != null) {
			bc++; int lengthPos = reserveLengthField(buffer, 624436518);
			BufferCodec.writeUtf16String(tag, buffer);
			patchLength(buffer, lengthPos);
		}
		// lengthPos is declared here, after the optional blocks, because each of those declared its
		// own copy in a nested scope.
		bc++; int lengthPos = reserveLengthField(buffer, 1641480930);
		BufferCodec.putLong(amount, buffer);
		patchLength(buffer, lengthPos);
		if (subtitle != null) {
			bc++; lengthPos = reserveLengthField(buffer, 109512406);
			BufferCodec.writeUtf16String(subtitle, buffer);
			patchLength(buffer, lengthPos);
		}
		if (footer != null) {
			bc++; lengthPos = reserveLengthField(buffer, 1348772584);
			BufferCodec.writeUtf16String(footer, buffer);
			patchLength(buffer, lengthPos);
		}
		writeBlocks(buffer, bc, sizeBytePos, res);
		return res + 1;
	}
}
