/*
 * Message carrying an array of RecentDownload records, used by the store as the persisted form.
 * getSizeHint reads one tagged block holding a compact count followed by that many objects from
 * the shared serialization manager. getBodySize writes the count and each entry's own bytes inside
 * one length-framed block.
 */
package app.recent;

import app.protocol.messages3.AbstractFieldMessage;

import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class RecentDownloadList extends AbstractFieldMessage {
	private RecentDownload[] entries;

	public RecentDownloadList (RecentDownload[] entries) {
		this.entries = entries;
	}

	@Override
	public short getType () {
		return 1207;
	}

	/**
	 * Leaves entries null, so getBodySize writes no array block until one is decoded.
	 */
	public RecentDownloadList () {
	}

	@Override
	public int getSizeHint (ByteBuffer buffer) {
		int patchPos = super.getSizeHint(buffer);
		int blocks = buffer.get();

		for (int count = 0; count < blocks; ++count) {
			int fieldSize = BufferCodec.readSerialized(buffer);
			int code = buffer.getInt();
			int pos = buffer.position();

			switch (code) {
				case 100348293:
					int len = BufferCodec.readCompactInt(buffer);
					entries = new RecentDownload[len];

					for (int i = 0; i < len; ++i) {
						// Each object read is cast, so a record of another type raises
						// ClassCastException.
						entries[i] = (RecentDownload) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
					}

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

		int pos = reserveByte(buffer);

		// A null array is skipped; an empty array still writes a block with count zero.
		if (entries != null) { // array
			++inlineNum;
			int lenPos = reserveLengthField (buffer, 100348293);

			BufferCodec.putVarInt (entries.length, buffer);

			// Every element must be non-null.
			for (RecentDownload pair : entries)
				pair.toBytes (buffer);

			patchLength (buffer, lenPos);
		}


		writeBlocks (buffer, (byte) inlineNum, pos, patchPos);

		return patchPos + 1;
	}
}
