/*
 * Carries an int number and two optional strings, note and tag, as id-tagged blocks after the
 * FlaggedMessage part. Reading fills whichever of the three ids appear and passes any other id to
 * addBlock. Writing emits note and tag only when they are non-null, and always emits number.
 */
package app.messages;

import com.lanladex.common.tools.BufferCodec;
import java.nio.ByteBuffer;

public class NumberedNote extends FlaggedMessage {

	private String note;
	int number;
	private String tag;

	

	@Override public short getType() {  return (short) 2912; }

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int sizeHint = super.getSizeHint(buffer);
		// A count byte of zero skips the loop and leaves every field unchanged.
		int bs = buffer.get();
		for (int i=0; i<bs; i++) {
		int iType = BufferCodec.readSerialized(buffer); int fieldNr = buffer.getInt();
		int posRes = buffer.position();
		// fields with an unknown id go to addBlock
		switch (fieldNr) {
		case -1034364087: {
			number = BufferCodec.readIntValue(buffer);
			break;
		}
		case 31228997: {
			note = BufferCodec.readUtf16String(buffer);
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
		// If note and tag are both null, only the number block is written and bc reaches 1; with
		// both set it reaches 3.
		if (note != null) {
			bc++; int lengthPos = reserveLengthField(buffer, 31228997);
			BufferCodec.writeUtf16String(note, buffer);
			patchLength(buffer, lengthPos);
		}
		if (tag != null) {
			bc++; int lengthPos = reserveLengthField(buffer, 624436518);
			BufferCodec.writeUtf16String(tag, buffer);
			patchLength(buffer, lengthPos);
		}
		// lengthPos is declared here because the optional blocks above each used their own
		// block-scoped copy.
		bc++; int lengthPos = reserveLengthField(buffer, -1034364087);
		BufferCodec.putInt(number, buffer);
		patchLength(buffer, lengthPos);
		writeBlocks(buffer, bc, sizeBytePos, res);
		return res + 1;
	}
}
