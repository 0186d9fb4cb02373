/*
 * Carries an element name with an owner id and creation and expiry times, serialized as id-tagged,
 * length-framed fields after the FlaggedMessage flags. Reading and writing both let the parent
 * handle its section first, so the parent's fields always come before this class's count byte in
 * the buffer.
 */
package app.messages;

import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.ElementKey;

import java.nio.ByteBuffer;

import static com.lanladex.common.tools.BufferCodec.*;

public class ElementKeyMessage extends FlaggedMessage
{
	private long ownerId;
	private long createdAt;
	private String elementName;
	private long expiresAt;

	/**
	 * Takes ownerId from key.toLong() and stamps createdAt with ClockSync.getTimeMillis();
	 * expiresAt is passed as -1.
	 */
	public ElementKeyMessage(String elementName, ElementKey key)
	{
		this(elementName, key.toLong(), ClockSync.getTimeMillis(), -1);
	}

	/**
	 * super(false) leaves flagPrimary false, flagSecondary true and flagReady false.
	 */
	public ElementKeyMessage(String elementName, long ownerId, long createdAt, long expiresAt)
	{
		super(false);
		this.ownerId = ownerId;
		this.createdAt = createdAt;
		this.expiresAt = expiresAt;
		this.elementName = elementName;
	}

	@Override
	public short getType()
	{
		return 2914;
	}

	public ElementKeyMessage()
	{
		// For deserialization
	}

	@Override
	public int getSizeHint(ByteBuffer buffer)
	{
		// Must run before this class reads its own count byte, because the parent's entries come
		// first in the buffer.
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
	            case -1147692044: elementName = readUtf16String(buffer); break;
	            case -926350275: expiresAt = readLong(buffer); break;
	            case 1330420718: ownerId = readLong(buffer); break;
	            case 1659553270: createdAt = readLong(buffer); break;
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
		
		// Only elementName may be skipped; the three longs are always written, so fieldCount is 3
		// or 4.
		if (elementName != null)
		{
			fieldCount++;
			int lengthPos_elementName = reserveLengthField(buffer, -1147692044);
			writeUtf16String(elementName, buffer);
			patchLength(buffer, lengthPos_elementName);
		}
		fieldCount++;
		int lengthPos_expiresAt = reserveLengthField(buffer, -926350275);
		writeLong(expiresAt, buffer);
		patchLength(buffer, lengthPos_expiresAt);
		fieldCount++;
		int lengthPos_createdAt = reserveLengthField(buffer, 1659553270);
		writeLong(createdAt, buffer);
		patchLength(buffer, lengthPos_createdAt);
		fieldCount++;
		int lengthPos_ownerId = reserveLengthField(buffer, 1330420718);
		writeLong(ownerId, buffer);
		patchLength(buffer, lengthPos_ownerId);
		writeBlocks(buffer, fieldCount, countPos, offset);
		offset += 1; // For field count !!!
		return offset;
	}

}
