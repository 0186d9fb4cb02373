/*
 * Holds a reading made of a float weight, an int retry count, a last-seen long and a status text,
 * read from and written to id-tagged blocks after the FlaggedMessage part. Reading assigns values
 * by id and passes unknown ids to addBlock. Writing always emits the three numeric fields and
 * emits the text when it is non-null.
 */
package app.messages;

import com.lanladex.common.tools.BufferCodec;
import java.nio.ByteBuffer;

public class MeterReading extends  FlaggedMessage {

	private int retries = 0;
	long lastSeen = 0;
	/**
	 * The default is a non-null text, so getBodySize writes it and bc reaches 4 unless statusText
	 * has been set to null, which gives 3.
	 */
	String statusText = "not set";
	private float weight;

	

	@Override public short getType() {  return (short) 2901; }

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int sizeHint = super.getSizeHint(buffer);
		int bs = buffer.get();
		for (int i=0; i<bs; i++) {
		int iType = BufferCodec.readSerialized(buffer); int fieldNr = buffer.getInt();
		int posRes = buffer.position();
		// fields with an unknown id go to addBlock
		switch (fieldNr) {
		case -401007680: {
			weight = BufferCodec.readFloat(buffer);
			break;
		}
		case -266666762: {
			statusText = BufferCodec.readUtf16String(buffer);
			break;
		}
		case 508302610: {
			retries = BufferCodec.readIntValue(buffer);
			break;
		}
		case 3076014: {
			lastSeen = BufferCodec.readLong(buffer);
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
		int lengthPos = reserveLengthField(buffer, 3076014);
		BufferCodec.putLong(lastSeen, buffer);
		patchLength(buffer, lengthPos);
		// Each bc++ here counts the block finished on the line before, so all three numeric blocks
		// are counted by the time the string check starts.
		bc++; lengthPos = reserveLengthField(buffer, -401007680);
		BufferCodec.putFloat(weight, buffer);
		patchLength(buffer, lengthPos);
		bc++; lengthPos = reserveLengthField(buffer, 508302610);
		BufferCodec.putInt(retries, buffer);
		patchLength(buffer, lengthPos);
		bc++;
		if (statusText != null) {
			bc++; lengthPos = reserveLengthField(buffer, -266666762);
			BufferCodec.writeUtf16String(statusText, buffer);
			patchLength(buffer, lengthPos);
		}
		writeBlocks(buffer, bc, sizeBytePos, res);
		return res + 1;
	}
}
