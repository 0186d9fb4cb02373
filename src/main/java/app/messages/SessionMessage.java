/*
 * Carries a session start time, client and user names and an owner id as tagged fields after the
 * FlaggedMessage flags. The four-argument constructor fills them for sending, while the empty one
 * leaves them at defaults for getSizeHint to fill.
 */
package app.messages;

import java.nio.ByteBuffer;

import static com.lanladex.common.tools.BufferCodec.*;

public class SessionMessage extends FlaggedMessage
{
	private long startTime;
	private String clientName;
	private String userName;
	private long ownerId;

	/**
	 * The clientVersion argument is stored in clientName and user in userName; super(false) sets
	 * flagPrimary false, flagSecondary true and flagReady false.
	 */
	public SessionMessage(long startTime, String user, String clientVersion, long ownerId)
	{
		super(false);
		this.startTime = startTime;
		this.userName = user;
		this.clientName = clientVersion;
		this.ownerId = ownerId;
	}

	@Override
	public short getType()
	{
		return 2922;
	}

	public SessionMessage()
	{
		// For deserialization
	}
	
	@Override
	public int getSizeHint(ByteBuffer buffer)
	{
		// Reads the parent's flags first, so the next byte is this class's field count.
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
	            case 957831062: clientName = readUtf16String(buffer); break;
	            case 1330420718: ownerId = readLong(buffer); break;
	            case -1249512767: userName = readUtf16String(buffer); break;
	            case 1069376125: startTime = readLong(buffer); break;
	            default: addBlock(buffer, type, uid, offset); break;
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
		
		// startTime and ownerId are always written, and the two names only when non-null, so
		// fieldCount ranges from 2 to 4.
		fieldCount++;
		int lengthPos_startTime = reserveLengthField(buffer, 1069376125);
		writeLong(this.startTime, buffer);
		patchLength(buffer, lengthPos_startTime);
		if (this.clientName != null)
		{
			fieldCount++;
			int lengthPos_clientName = reserveLengthField(buffer, 957831062);
			writeUtf16String(this.clientName, buffer);
			patchLength(buffer, lengthPos_clientName);
		}
		if (this.userName != null)
		{
			fieldCount++;
			int lengthPos_userName = reserveLengthField(buffer, -1249512767);
			writeUtf16String(this.userName, buffer);
			patchLength(buffer, lengthPos_userName);
		}
		fieldCount++;
		int lengthPos_ownerId = reserveLengthField(buffer, 1330420718);
		writeLong(this.ownerId, buffer);
		patchLength(buffer, lengthPos_ownerId);
		// countPos marks the byte reserved before any field, where the final count belongs.
		writeBlocks(buffer, fieldCount, countPos, offset);
		offset += 1; // For field count !!!
		return offset;
	}
	
}
