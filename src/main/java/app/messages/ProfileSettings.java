/*
 * Defines a settings message with level, offset and an optional label. An instance is built either
 * through the three-argument constructor or empty, to be filled by decoding. getSizeHint fills
 * fields from tagged blocks by id, and unknown ids go to addBlock. getBodySize writes offset, then
 * label if it is non-null, then level, counting the blocks for writeBlocks.
 */
package app.messages;

import com.lanladex.common.tools.BufferCodec;
import java.nio.ByteBuffer;

public class ProfileSettings extends FlaggedMessage {

	private int level;
	private String label;
	private int offset;

	/**
	 * Passes true to the FlaggedMessage constructor, whereas the no-argument constructor relies on
	 * the implicit super() call.
	 */
	public ProfileSettings(int level, String label, int offset) {
		super(true);
		
		this.level = level;
		this.label = label;
		this.offset = offset;
	}

	@Override public short getType() {  return (short) 2951; }

	/**
	 * Leaves level and offset at 0 and label null until getSizeHint assigns them; if label stays
	 * null, it is left out when writing.
	 */
	public ProfileSettings() { }

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int sizeHint = super.getSizeHint(buffer);
		int bs = buffer.get();
		for (int i=0; i<bs; i++) {
		int iType = BufferCodec.readSerialized(buffer); int fieldNr = buffer.getInt();
		int posRes = buffer.position();
		// fields with an unknown id go to addBlock
		switch (fieldNr) {
		case -1405813184: {
			offset = BufferCodec.readIntValue(buffer);
			break;
		}
		case -1443801150: {
			level = BufferCodec.readIntValue(buffer);
			break;
		}
		case -1357712437: {
			label = BufferCodec.readUtf16String(buffer);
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
		int lengthPos = reserveLengthField(buffer, -1405813184);
		BufferCodec.putInt(offset, buffer);
		patchLength(buffer, lengthPos);
		bc++;
		if (label != null) {
			bc++; lengthPos = reserveLengthField(buffer, -1357712437);
			BufferCodec.writeUtf16String(label, buffer);
			patchLength(buffer, lengthPos);
		}
		bc++; lengthPos = reserveLengthField(buffer, -1443801150);
		BufferCodec.putInt(level, buffer);
		patchLength(buffer, lengthPos);
		writeBlocks(buffer, bc, sizeBytePos, res);
		return res + 1;
	}
}
