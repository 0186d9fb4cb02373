/*
 * Serializes an expiry, an int mode and a status text into id-tagged blocks after the
 * FlaggedMessage part, and reads them back by id, sending unknown blocks to addBlock. expiry and
 * mode are always written; statusText is written only when it is non-null.
 */
package app.messages;

import com.lanladex.common.tools.BufferCodec;
import java.nio.ByteBuffer;

public class StatusReport extends FlaggedMessage {

	private long expiry;
	/**
	 * Starts as a non-null default, so a fresh instance writes three blocks. Reading replaces the
	 * value only if the status text id arrives.
	 */
	String statusText = "not set";
	private int mode;

	

	@Override public short getType() {  return (short) 2906; }

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int sizeHint = super.getSizeHint(buffer);
		int bs = buffer.get();
		for (int i=0; i<bs; i++) {
		int iType = BufferCodec.readSerialized(buffer); int fieldNr = buffer.getInt();
		int posRes = buffer.position();
		// fields with an unknown id go to addBlock
		switch (fieldNr) {
		case 1330420718: {
			expiry = BufferCodec.readLong(buffer);
			break;
		}
		case -266666762: {
			statusText = BufferCodec.readUtf16String(buffer);
			break;
		}
		case 1449750260: {
			mode = BufferCodec.readIntValue(buffer);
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
		int lengthPos = reserveLengthField(buffer, 1330420718);
		BufferCodec.putLong(expiry, buffer);
		patchLength(buffer, lengthPos);
		bc++;
		if (statusText != null) {
			bc++; lengthPos = reserveLengthField(buffer, -266666762);
			BufferCodec.writeUtf16String(statusText, buffer);
			patchLength(buffer, lengthPos);
		}
		// mode is written after statusText, but the reader accepts any order because it matches
		// ids rather than positions.
		bc++; lengthPos = reserveLengthField(buffer, 1449750260);
		BufferCodec.putInt(mode, buffer);
		patchLength(buffer, lengthPos);
		writeBlocks(buffer, bc, sizeBytePos, res);
		return res + 1;
	}
}
