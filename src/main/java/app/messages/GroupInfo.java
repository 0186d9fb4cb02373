/*
 * Carries a duration and an optional group name as id-tagged blocks after the FlaggedMessage part.
 * Reading loops over as many blocks as the count byte gives, assigning known ids and passing
 * others to addBlock. Writing always emits durationMs and emits groupName only when it is
 * non-null, so bc ends at 1 or 2.
 */
package app.messages;

import com.lanladex.common.tools.BufferCodec;
import java.nio.ByteBuffer;

public class GroupInfo extends FlaggedMessage {

	private long durationMs;
	private String groupName;

	

	@Override public short getType() {  return (short) 2920; }

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int sizeHint = super.getSizeHint(buffer);
		// A field whose id never appears keeps its current value, because nothing here resets the
		// fields before the loop.
		int bs = buffer.get();
		for (int i=0; i<bs; i++) {
		int iType = BufferCodec.readSerialized(buffer); int fieldNr = buffer.getInt();
		int posRes = buffer.position();
		// fields with an unknown id go to addBlock
		switch (fieldNr) {
		case -1483174486: {
			groupName = BufferCodec.readUtf16String(buffer);
			break;
		}
		case 506342240: {
			durationMs = BufferCodec.readLong(buffer);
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
		int lengthPos = reserveLengthField(buffer, 506342240);
		BufferCodec.putLong(durationMs, buffer);
		patchLength(buffer, lengthPos);
		bc++;
		if (groupName != null) {
			bc++; lengthPos = reserveLengthField(buffer, -1483174486);
			BufferCodec.writeUtf16String(groupName, buffer);
			patchLength(buffer, lengthPos);
		}
		writeBlocks(buffer, bc, sizeBytePos, res);
		return res + 1;
	}
}
