/*
 * Carries a retry count and an owner id as two tagged entries after the FlaggedMessage flags; both
 * are primitives, so both are always written.
 */
package app.messages;

import java.nio.ByteBuffer;

import static com.lanladex.common.tools.BufferCodec.*;

public class RetryMessage extends FlaggedMessage
{
	private long ownerId;
	private int retryCount;

	@Override
	public short getType()
	{
		return 2909;
	}

	@Override
	public int getSizeHint(ByteBuffer buffer)
	{
		// Parent flags are consumed before this class's count byte.
		int offset = super.getSizeHint(buffer);
		byte fieldCount = buffer.get();
		int type;
		int uid;
		for (int i = 0; i < fieldCount; i++)
		{
			type = readSerialized(buffer);
			uid = buffer.getInt();
			final int contentStart = buffer.position();
			switch (uid)
			{
				// These ids are the same ints getBodySize writes; ownerId shares its id with the
				// ownerId of ElementKeyMessage and SessionMessage.
				case -1914828429:
					retryCount = readIntValue(buffer);
					break;
				case 1330420718:
					ownerId = readLong(buffer);
					break;
				default:
					addBlock(buffer, type, uid, offset);
					break;
			}
			readBlock(buffer, contentStart, type, uid);
		}
		offset += 1; // For field count !!!
		return offset;
	}

	@Override
	public int getBodySize(ByteBuffer buffer)
	{
		int offset = super.getBodySize(buffer);
		int countPos = reserveByte(buffer);
		byte fieldCount = 0;
		fieldCount++;
		int lengthPos_retryCount = reserveLengthField(buffer, -1914828429);
		putInt(retryCount, buffer);
		patchLength(buffer, lengthPos_retryCount);
		// The entry with id 1330420718 holds ownerId, which getSizeHint reads back with readLong.
		fieldCount++;
		int lengthPos_type = reserveLengthField(buffer, 1330420718);
		writeLong(ownerId, buffer);
		patchLength(buffer, lengthPos_type);
		writeBlocks(buffer, fieldCount, countPos, offset);
		offset += 1; // For field count !!!
		return offset;
	}
}
