/*
 * Login reply with type 1701 carrying a rank, session token, expiry, quota, last-seen time and an
 * accepted flag. Its tagged fields form a second group, read and written after AccountMessage's
 * group because both methods call super first.
 */
package protocol.messages;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class LoginReply extends AccountMessage
{
	private int rank;
	private String sessionToken;
	private long expiry;
	private int quota;
	private long lastSeen;
	private boolean accepted;

	@Override
	public short getType()
	{
		return 1701;
	}

	@Override
	public int getSizeHint(ByteBuffer readBuffer)
	{
		int totalRead = super.getSizeHint(readBuffer);

		// Each tag is a size, an int tag, then the value. Fields whose tags are missing keep their
		// defaults, such as accepted staying false and rank staying 0.
		byte totalTags = readBuffer.get();
		for (int i = 0; i < totalTags; i++)
		{
			int tagSize = BufferCodec.readSerialized(readBuffer);
			int fieldTag = readBuffer.getInt();
			int tagLimit = readBuffer.position();

			switch (fieldTag)
			{
				case -1141702458:
				{
					sessionToken = BufferCodec.readUtf16String(readBuffer);
					break;
				}
				case -542177531:
				{
					expiry = BufferCodec.readLong(readBuffer);
					break;
				}
				case 273184065:
				{
					rank = BufferCodec.readIntValue(readBuffer);
					break;
				}
				case 957885709:
				{
					quota = BufferCodec.readIntValue(readBuffer);
					break;
				}
				case -816738431:
				{
					lastSeen = BufferCodec.readLong(readBuffer);
					break;
				}
				case -339063224:
				{
					accepted = BufferCodec.readBoolean(readBuffer);
					break;
				}
				default:
					// Unknown tags are passed to addBlock with their size and tag rather than
					// failing the read.
					addBlock(readBuffer, tagSize, fieldTag, totalRead);
			}

			readBlock(readBuffer, tagLimit, tagSize, fieldTag);
		}

		return totalRead + 1;
	}

	@Override
	public int getBodySize(ByteBuffer writeBuffer)
	{
		int totalWritten = super.getBodySize(writeBuffer);

		byte totalTags = 0;
		// Reserves the count byte. With a null sessionToken five tags are written, otherwise six,
		// and writeBlocks fills in that count.
		int tagBytePos = reserveByte(writeBuffer);

		{
			if (sessionToken != null)
			{
				totalTags++;
				int tagBeginPos = reserveLengthField(writeBuffer, -1141702458);
				BufferCodec.writeUtf16String(sessionToken, writeBuffer);
				patchLength(writeBuffer, tagBeginPos);
			}
		}

		{
			// Primitive fields are written even when zero, so a reader always finds their tags.
			totalTags++;
			int tagBeginPos = reserveLengthField(writeBuffer, 957885709);
			BufferCodec.putInt(quota, writeBuffer);
			patchLength(writeBuffer, tagBeginPos);
		}

		{
			totalTags++;
			int tagBeginPos = reserveLengthField(writeBuffer, 273184065);
			BufferCodec.putInt(rank, writeBuffer);
			patchLength(writeBuffer, tagBeginPos);
		}

		{
			totalTags++;
			int tagBeginPos = reserveLengthField(writeBuffer, -816738431);
			BufferCodec.putLong(lastSeen, writeBuffer);
			patchLength(writeBuffer, tagBeginPos);
		}

		{
			totalTags++;
			int tagBeginPos = reserveLengthField(writeBuffer, -339063224);
			BufferCodec.putBoolean(accepted, writeBuffer);
			patchLength(writeBuffer, tagBeginPos);
		}

		{
			totalTags++;
			int tagBeginPos = reserveLengthField(writeBuffer, -542177531);
			BufferCodec.putLong(expiry, writeBuffer);
			patchLength(writeBuffer, tagBeginPos);
		}

		writeBlocks(writeBuffer, totalTags, tagBytePos, totalWritten);

		return totalWritten + 1;
	}
}
