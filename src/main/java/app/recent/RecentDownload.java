/*
 * Serializable record of one download: a key, a timestamp and a name. getSizeHint decodes tagged
 * blocks, matching each by its int code and passing unknown codes to addBlock. getBodySize writes
 * the fields back as code-and-length framed blocks after a count byte.
 */
package app.recent;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class RecentDownload extends SerialObject {
	private KeyKey key;
	private long time;
	private String name;

	/**
	 * Compared by RecentDownloadComparator to put newer entries first.
	 */
	public long getTime () {
		return time;
	}

	@Override
	public short getType () {
		return 1206;
	}

	@Override
	public int getSizeHint (ByteBuffer buffer) {
		int patchPos = super.getSizeHint(buffer);
		// Number of blocks that follow, stored in one byte.
		int blocks = buffer.get();

		for (int count = 0; count < blocks; ++count) {
			int fieldSize = BufferCodec.readSerialized(buffer);
			int code = buffer.getInt();
			int pos = buffer.position();

			switch (code) {
				case -855019709:
					key = KeyKey.createFromData(buffer);
					break;
				case -1189244553:
					time = BufferCodec.readLong(buffer);
					break;
				case 486480214:
					name = BufferCodec.readUtf16String(buffer);
					break;
				default:
					addBlock(buffer, fieldSize, code, patchPos);
			}

			readBlock (buffer, pos, fieldSize, code);
		}

		return patchPos + 1;
	}



	@Override
	public int getBodySize (ByteBuffer buffer) {
		int patchPos = super.getBodySize(buffer);
		int inlineNum = 0;

		// Reserves the count byte, which writeBlocks patches once the number of written fields is
		// known.
		int pos = reserveByte(buffer);

		if (key != null) { // SerialObject
			++inlineNum;
			int lenPos = reserveLengthField (buffer, -855019709);
			key.toBytes (buffer);
			patchLength (buffer, lenPos);
		}

		{ // long
			// time is a primitive, so it is always written, even when zero; key and name are left
			// out when null.
			++inlineNum;
			int lenPos = reserveLengthField (buffer, -1189244553);
			BufferCodec.putLong (time, buffer);
			patchLength (buffer, lenPos);
		}

		if (name != null) { // String
			++inlineNum;
			int lenPos = reserveLengthField (buffer, 486480214);
			BufferCodec.writeUtf16String (name, buffer);
			patchLength (buffer, lenPos);
		}


		writeBlocks (buffer, (byte) inlineNum, pos, patchPos);

		return patchPos + 1;
	}
}
