/*
 * Shared base for account messages that reads and writes a label, code family, serial and enabled
 * flag as a group of tagged fields after the superclass's own data. Each field is written as a
 * length field keyed by an int tag, followed by its value. The reader dispatches on the tag, so
 * write order need not match read order. Subclasses call super first in both directions, so each
 * class level adds its own count byte and tag group in turn.
 */
package protocol.messages;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.ECodeFamily;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public abstract class AccountMessage extends SerialObject
{
	private String label;
	private ECodeFamily codeFamily;
	private long serial;
	private boolean enabled = false;

	@Override
	public int getSizeHint(ByteBuffer readBuffer)
	{
		int totalRead = super.getSizeHint(readBuffer);

		// One count byte per level. Tags absent from the buffer leave their field at its prior
		// value, so enabled stays false and label stays null.
		byte totalTags = readBuffer.get();
		for (int i = 0; i < totalTags; i++)
		{
			int tagSize = BufferCodec.readSerialized(readBuffer);
			int fieldTag = readBuffer.getInt();
			int tagLimit = readBuffer.position();

			switch (fieldTag)
			{
				case -1618432855:
				{
					label = BufferCodec.readUtf16String(readBuffer);
					break;
				}
				case -1311043663:
				{
					codeFamily = ECodeFamily.createFromData(readBuffer);
					break;
				}
				case -1884274053:
				{
					serial = BufferCodec.readLong(readBuffer);
					break;
				}
				case 856207699:
				{
					enabled = BufferCodec.readBoolean(readBuffer);
					break;
				}
				default:
					// Unrecognised tags are handed to addBlock with their size and tag instead of
					// being decoded here.
					addBlock(readBuffer, tagSize, fieldTag, totalRead);
			}

			readBlock(readBuffer, tagLimit, tagSize, fieldTag);
		}

		// One more than the superclass count, matching the single count byte read at this level.
		return totalRead + 1;
	}

	@Override
	public int getBodySize(ByteBuffer writeBuffer)
	{
		int totalWritten = super.getBodySize(writeBuffer);

		byte totalTags = 0;
		// The count byte is reserved now and filled by writeBlocks once totalTags is known. Label
		// and codeFamily are skipped when null, so this level writes two to four tags.
		int tagBytePos = reserveByte(writeBuffer);

		{
			if (codeFamily != null)
			{
				totalTags++;
				int tagBeginPos = reserveLengthField(writeBuffer, -1311043663);
				codeFamily.toBytes(writeBuffer);
				patchLength(writeBuffer, tagBeginPos);
			}
		}

		{
			totalTags++;
			int tagBeginPos = reserveLengthField(writeBuffer, 856207699);
			BufferCodec.putBoolean(enabled, writeBuffer);
			patchLength(writeBuffer, tagBeginPos);
		}

		{
			if (label != null)
			{
				totalTags++;
				int tagBeginPos = reserveLengthField(writeBuffer, -1618432855);
				BufferCodec.writeUtf16String(label, writeBuffer);
				patchLength(writeBuffer, tagBeginPos);
			}
		}

		{
			totalTags++;
			int tagBeginPos = reserveLengthField(writeBuffer, -1884274053);
			BufferCodec.putLong(serial, writeBuffer);
			patchLength(writeBuffer, tagBeginPos);
		}

		writeBlocks(writeBuffer, totalTags, tagBytePos, totalWritten);

		return totalWritten + 1;
	}
}
