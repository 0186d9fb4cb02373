/*
 * Encodes a one-byte kind and an owner id as two tagged blocks that are always present, after the
 * FlaggedMessage part. getSizeHint reads them back by id and passes any other id to addBlock.
 */
package app.messages;

import com.lanladex.common.tools.BufferCodec;
import java.nio.ByteBuffer;

public class ShortNotice extends FlaggedMessage {

	private byte kind;
	private long ownerId;

	

	@Override public short getType() {  return (short) 2927; }

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int sizeHint = super.getSizeHint(buffer);
		int bs = buffer.get();
		for (int i=0; i<bs; i++) {
		int iType = BufferCodec.readSerialized(buffer); int fieldNr = buffer.getInt();
		int posRes = buffer.position();
		// fields with an unknown id go to addBlock
		switch (fieldNr) {
		case 109264468: {
			// kind is read with readByte, which pairs with the single putByte call in getBodySize.
			kind = BufferCodec.readByte(buffer);
			break;
		}
		case 3599307: {
			ownerId = BufferCodec.readLong(buffer);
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
		int lengthPos = reserveLengthField(buffer, 109264468);
		BufferCodec.putByte(kind, buffer);
		patchLength(buffer, lengthPos);
		// The first increment counts the kind block and the second counts the ownerId block begun
		// on this line, so bc is always 2.
		bc++;
		bc++; lengthPos = reserveLengthField(buffer, 3599307);
		BufferCodec.putLong(ownerId, buffer);
		patchLength(buffer, lengthPos);
		writeBlocks(buffer, bc, sizeBytePos, res);
		return res + 1;
	}
}
