/*
 * Encodes an owner id, a revision and an optional name as tagged blocks after the FlaggedMessage
 * part. getSizeHint reads a count byte and sends each block's int id either to a field or to
 * addBlock. getBodySize writes revision, then name if it is non-null, then ownerId, patching each
 * length after its value.
 */
package app.messages;

import com.lanladex.common.tools.BufferCodec;
import java.nio.ByteBuffer;

public class NameAssignment extends FlaggedMessage {

	private long ownerId;
	private long revision;
	private String name;

	

	@Override public short getType() {  return (short) 2941; }

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int sizeHint = super.getSizeHint(buffer);
		int bs = buffer.get();
		for (int i=0; i<bs; i++) {
		int iType = BufferCodec.readSerialized(buffer); int fieldNr = buffer.getInt();
		int posRes = buffer.position();
		// fields with an unknown id go to addBlock
		switch (fieldNr) {
		// This ownerId id is the same one used in FileTransfer, ShortNotice and TransferState.
		case 3599307: {
			ownerId = BufferCodec.readLong(buffer);
			break;
		}
		case 3242771: {
			revision = BufferCodec.readLong(buffer);
			break;
		}
		case 3373707: {
			name = BufferCodec.readUtf16String(buffer);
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
		int lengthPos = reserveLengthField(buffer, 3242771);
		BufferCodec.putLong(revision, buffer);
		patchLength(buffer, lengthPos);
		bc++;
		if (name != null) {
			bc++; lengthPos = reserveLengthField(buffer, 3373707);
			BufferCodec.writeUtf16String(name, buffer);
			patchLength(buffer, lengthPos);
		}
		bc++; lengthPos = reserveLengthField(buffer, 3599307);
		BufferCodec.putLong(ownerId, buffer);
		patchLength(buffer, lengthPos);
		// bc is 2 here without a name and 3 with one.
		writeBlocks(buffer, bc, sizeBytePos, res);
		return res + 1;
	}
}
