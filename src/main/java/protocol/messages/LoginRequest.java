/*
 * Login request with type 1700 carrying a username, an active flag and a timestamp in a tagged
 * group after AccountMessage's group.
 */
package protocol.messages;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class LoginRequest extends AccountMessage
{
	private boolean active = false;
	private String username = null;
	private long timestamp = 0;

	@Override
	public short getType()
	{
		return 1700;
	}

	@Override
	public int getSizeHint(ByteBuffer readBuffer)
	{
		int totalRead = super.getSizeHint(readBuffer);

		// Missing tags leave the field initialisers in place: active false, username null,
		// timestamp 0.
		byte totalTags = readBuffer.get();
		for (int i = 0; i < totalTags; i++)
		{
			int tagSize = BufferCodec.readSerialized(readBuffer);
			int fieldTag = readBuffer.getInt();
			int tagLimit = readBuffer.position();

			switch (fieldTag)
			{
				case -265713450:
				{
					username = BufferCodec.readUtf16String(readBuffer);
					break;
				}
				case 3599293:
				{
					active = BufferCodec.readBoolean(readBuffer);
					break;
				}
				case 55126294:
				{
					timestamp = BufferCodec.readLong(readBuffer);
					break;
				}
				default:
					// Unrecognised tags go to addBlock instead of being decoded here.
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
		// The count byte is patched by writeBlocks: two tags when username is null, three
		// otherwise, since timestamp and active are always written.
		int tagBytePos = reserveByte(writeBuffer);

		{
			totalTags++;
			int tagBeginPos = reserveLengthField(writeBuffer, 55126294);
			BufferCodec.putLong(timestamp, writeBuffer);
			patchLength(writeBuffer, tagBeginPos);
		}

		{
			totalTags++;
			int tagBeginPos = reserveLengthField(writeBuffer, 3599293);
			BufferCodec.putBoolean(active, writeBuffer);
			patchLength(writeBuffer, tagBeginPos);
		}

		{
			if (username != null)
			{
				totalTags++;
				int tagBeginPos = reserveLengthField(writeBuffer, -265713450);
				BufferCodec.writeUtf16String(username, writeBuffer);
				patchLength(writeBuffer, tagBeginPos);
			}
		}

		writeBlocks(writeBuffer, totalTags, tagBytePos, totalWritten);

		return totalWritten + 1;
	}
}
